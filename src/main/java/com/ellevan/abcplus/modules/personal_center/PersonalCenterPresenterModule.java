/*
 * Module that hands the view given to its constructor to the graph as PersonalCenterContract.View.
 */
package com.ellevan.abcplus.modules.personal_center;

import dagger.Provides;

@dagger.Module
public class PersonalCenterPresenterModule {
    public PersonalCenterContract.View view;

    public PersonalCenterPresenterModule(PersonalCenterContract.View view) {
        this.view = view;
    }

    /**
     * Returns the same stored view on every call.
     */
    @Provides
    public PersonalCenterContract.View provideView() {
        return this.view;
    }
}
