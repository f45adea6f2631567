/*
 * Dependency module that hands the view given at construction to the graph as HomeContract.View,
 * the only constructor argument HomePresenter needs.
 */
package com.ellevan.abcplus.modules.home;

import dagger.Module;
import dagger.Provides;

@Module
public class HomePresenterModule {
    public final HomeContract.View view;

    public HomePresenterModule(HomeContract.View view) {
        this.view = view;
    }

    @Provides
    public HomeContract.View provideMessageContractView() {
        return view;
    }
}
