/*
 * Supplies the container's view, handed in by UsersActivity, so that it can be injected into
 * UsersContainerPresenter.
 */
package com.ellevan.abcplus.modules.users.container;

import dagger.Module;
import dagger.Provides;

@Module
public class UsersContainerPresenterModule {
    public final UsersContainerContract.View mView;

    public UsersContainerPresenterModule(UsersContainerContract.View view) {
        mView = view;
    }

    @Provides
    public UsersContainerContract.View provideContractView() {
        // Returns the same view object passed to the constructor on every call.
        return mView;
    }
}
