/*
 * Holds the nearby list's view, given at construction, and provides it wherever
 * FindSomeOneNearbyListContract.View is injected, such as the presenter's constructor.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import dagger.Module;
import dagger.Provides;

@Module
public class FindSomeOneNearbyListPresenterModule {
    public final FindSomeOneNearbyListContract.View mView;

    public FindSomeOneNearbyListPresenterModule(FindSomeOneNearbyListContract.View view) {
        mView = view;
    }

    @Provides
    public FindSomeOneNearbyListContract.View provideView() {
        return mView;
    }
}
