/*
 * Gives Dagger the view passed to this module's constructor, so the video list presenter receives
 * that exact view.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import dagger.Module
import dagger.Provides

@Module
class DynamicVideoListPresenterModule(private val mView: DynamicVideoListContract.View) {

    @Provides
    @JvmName("provideContractView\$app_release")
    fun provideContractView(): DynamicVideoListContract.View = mView
}
