/*
 * Dagger module that holds the view given to its constructor and supplies that same instance
 * wherever JoinedUserContract.View is injected.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import dagger.Module;
import dagger.Provides;

@Module
public class JoinedUserPresenterModule {

    public final JoinedUserContract.View mView;

    public JoinedUserPresenterModule(JoinedUserContract.View view) {
        mView = view;
    }

    @Provides
    public JoinedUserContract.View provideJoinedUserContractView() {
        return mView;
    }
}
