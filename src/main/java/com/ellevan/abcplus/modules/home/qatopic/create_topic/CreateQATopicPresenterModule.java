/*
 * Holds the view passed in by the activity and supplies it to the Dagger graph as the create topic
 * contract view.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import dagger.Provides;

@dagger.Module
public class CreateQATopicPresenterModule {
    public CreateQATopicContract.View view;
    public CreateQATopicPresenterModule(CreateQATopicContract.View view){
        this.view = view;
    }

    @Provides
    public CreateQATopicContract.View provideView(){
        return view;
    }
}
