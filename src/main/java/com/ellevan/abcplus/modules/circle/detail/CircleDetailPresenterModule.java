/*
 * Supplies the View given at construction wherever CircleDetailContract.View is requested in the
 * detail component.
 */
package com.ellevan.abcplus.modules.circle.detail;

import dagger.Module;
import dagger.Provides;

/**
 * @Describe 圈子详情
 */
@Module
public class CircleDetailPresenterModule {
    public CircleDetailContract.View mView;

    public CircleDetailPresenterModule(CircleDetailContract.View view) {
        mView = view;
    }

    @Provides
    public CircleDetailContract.View provideView() {
        return mView;
    }
}
