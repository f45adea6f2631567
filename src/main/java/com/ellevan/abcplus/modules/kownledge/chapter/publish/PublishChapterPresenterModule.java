/*
 * Dagger module that holds the chapter publish view given at construction and supplies it wherever
 * PublishChapterContract.View is needed.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import dagger.Module;
import dagger.Provides;

@Module
public class PublishChapterPresenterModule {
    public PublishChapterContract.View view;

    public PublishChapterPresenterModule(PublishChapterContract.View view) {
        this.view = view;
    }

    @Provides
    public PublishChapterContract.View provideFeedBackContractView() {
        return view;
    }
}
