/*
 * Holds the view passed in at construction and provides it to the Dagger graph, along with an
 * empty anonymous Repository implementation.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import dagger.Provides;

@dagger.Module
public class LocationRecommentPresenterModule {

    public LocationRecommentContract.View view;

    public LocationRecommentPresenterModule(LocationRecommentContract.View view) {
        this.view = view;
    }

    @Provides
    public LocationRecommentContract.View provideView(){
        return view;
    }

    @Provides
    public LocationRecommentContract.Repository provideRepository(){
        // The method has no scope annotation, so each call returns a new Repository object.
        return new LocationRecommentContract.Repository() {

        };
    }
}
