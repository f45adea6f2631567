/*
 * Dagger module that provides the news home view passed to its constructor, where the presenter's
 * constructor asks for it.
 */
package com.ellevan.abcplus.modules.infomation.container

import dagger.Module
import dagger.Provides

@Module
class InfoContainerPresenterModule(private val infoContainerView: InfoMainContract.InfoContainerView) {

    @Provides
    fun provideInfoContainerView(): InfoMainContract.InfoContainerView = infoContainerView
}
