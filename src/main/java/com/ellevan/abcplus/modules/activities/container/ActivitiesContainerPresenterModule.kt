/*
 * Gives Dagger the container fragment, passed in at construction, as the ContainerView that the
 * presenter is built with.
 */
package com.ellevan.abcplus.modules.activities.container

import dagger.Module
import dagger.Provides

/**
 * 活动容器 presenter module
 */
@Module
class ActivitiesContainerPresenterModule(
        var mContainerView: ActivitiesMainContract.ContainerView
) {
    @Provides
    fun provideContainerView(): ActivitiesMainContract.ContainerView {
        return mContainerView
    }

}
