/*
 * Holds the view passed to the constructor and hands it out through getView, so the component can
 * give it to the presenter.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import dagger.Module;
import dagger.Provides;

@Module
public class CircleRankListPresenterModule {
    public CircleRankListContract.View view;

    public CircleRankListPresenterModule(CircleRankListContract.View view) {
        this.view = view;
    }

    @Provides
    public CircleRankListContract.View getView() {
        return view;
    }
}
