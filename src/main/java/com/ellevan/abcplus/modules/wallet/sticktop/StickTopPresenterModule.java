/*
 * Dagger module that returns the View given to its constructor whenever StickTopContract.View is
 * requested.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import dagger.Provides;

@dagger.Module
public class StickTopPresenterModule {

    public StickTopContract.View view;

    public StickTopPresenterModule(StickTopContract.View view) {
        this.view = view;
    }

    @Provides
    public StickTopContract.View provideView(){
        return this.view;
    }
}
