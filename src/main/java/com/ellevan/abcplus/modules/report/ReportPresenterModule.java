/*
 * Dagger module that keeps the view given to its constructor and supplies it wherever
 * ReportContract.View is injected.
 */
package com.ellevan.abcplus.modules.report;

import dagger.Module;
import dagger.Provides;

@Module
public class ReportPresenterModule {

    public ReportContract.View mView;

    public ReportPresenterModule(ReportContract.View view) {
        mView = view;
    }

    @Provides
    public ReportContract.View provideView() {
        return mView;
    }
}
