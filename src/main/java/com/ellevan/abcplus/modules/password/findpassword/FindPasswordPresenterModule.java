/*
 * Dagger module that holds the view passed at construction and offers it to the graph, where the
 * presenter's constructor receives it.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import dagger.Module;
import dagger.Provides;

@Module
public class FindPasswordPresenterModule {
    public final FindPasswordContract.View mView;

    public FindPasswordPresenterModule(FindPasswordContract.View view) {
        mView = view;
    }

    @Provides
    public FindPasswordContract.View provideFindPasswordContractView() {
        return mView;
    }
}
