/*
 * Dagger module that supplies the given detail view wherever InfoDetailContract.View is injected.
 */
package com.ellevan.abcplus.modules.infomation.detail

import dagger.Module
import dagger.Provides

@Module
class InfoDetailPresenterModule(private val view: InfoDetailContract.View) {

    @Provides
    fun provideContractView(): InfoDetailContract.View = view
}
