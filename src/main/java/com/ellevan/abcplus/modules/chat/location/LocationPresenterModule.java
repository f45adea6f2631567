/*
 * Supplies the contract view given at construction to the location graph; provideView returns that
 * same object on every call.
 */
package com.ellevan.abcplus.modules.chat.location;

import dagger.Provides;

@dagger.Module
public class LocationPresenterModule {
    public LocationContract.View view;

    public LocationPresenterModule(LocationContract.View view) {
        this.view = view;
    }

    @Provides
    public LocationContract.View provideView() {
        return view;
    }
}
