/*
 * Dagger module that returns the view it was built with, supplying SearchSomeOneContract.View to
 * SearchSomeOnePresenter through its view factory.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import dagger.Module;
import dagger.Provides;

@Module
public class SearchSomeOnePresenterModule {
    public final SearchSomeOneContract.View mView;

    public SearchSomeOnePresenterModule(SearchSomeOneContract.View view) {
        mView = view;
    }

    @Provides
    public SearchSomeOneContract.View providesView() {
        return mView;
    }
}
