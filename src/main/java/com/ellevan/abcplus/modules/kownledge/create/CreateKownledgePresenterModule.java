/*
 * A Dagger module holding the create and edit screen's view, given at construction, and providing
 * it as CreateKownledgeContract.View for the presenter.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import dagger.Module;
import dagger.Provides;

@Module
public class CreateKownledgePresenterModule {
    public CreateKownledgeContract.View view;

    public CreateKownledgePresenterModule(CreateKownledgeContract.View view) {
        this.view = view;
    }

    @Provides
    public CreateKownledgeContract.View provideCreateTopicCtractView() {
        return view;
    }
}
