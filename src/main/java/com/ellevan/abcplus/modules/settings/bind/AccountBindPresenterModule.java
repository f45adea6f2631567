/*
 * Holds the binding view handed in by the activity and provides it wherever
 * AccountBindContract.View is needed, such as the presenter's constructor.
 */
package com.ellevan.abcplus.modules.settings.bind;

import dagger.Module;
import dagger.Provides;

@Module
public class AccountBindPresenterModule {
    public final AccountBindContract.View mView;

    public AccountBindPresenterModule(AccountBindContract.View view) {
        mView = view;
    }

    @Provides
    public AccountBindContract.View provideView() {
        return mView;
    }
}
