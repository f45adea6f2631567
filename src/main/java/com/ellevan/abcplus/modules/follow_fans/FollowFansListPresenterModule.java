/*
 * Dagger module that keeps the contract View passed to its constructor and returns that same
 * object whenever the View is requested.
 */
package com.ellevan.abcplus.modules.follow_fans;

import dagger.Module;
import dagger.Provides;

@Module
public class FollowFansListPresenterModule {
    public FollowFansListContract.View view;

    public FollowFansListPresenterModule(FollowFansListContract.View view) {
        this.view = view;
    }

    @Provides
    public FollowFansListContract.View provideView() {
        return view;
    }
}
