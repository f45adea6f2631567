/*
 * Dagger module that supplies the fragment as the presenter's contract view.
 */
package com.ellevan.abcplus.modules.kownledge.list

import dagger.Module
import dagger.Provides

@Module
class KownledgeListPresenterModule(
    private val mView: KownledgeListContract.View
) {
    @Provides
    fun provideView(): KownledgeListContract.View = mView
}
