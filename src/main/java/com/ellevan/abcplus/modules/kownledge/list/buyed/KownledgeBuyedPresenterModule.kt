/*
 * Supplies the constructor's view wherever the contract view is injected, such as the presenter.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import dagger.Module
import dagger.Provides

@Module
class KownledgeBuyedPresenterModule(private val mView: KownledgeBuyedContract.View) {
    @Provides
    fun provideView(): KownledgeBuyedContract.View {
        return mView
    }
}
