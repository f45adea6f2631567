/*
 * A Dagger module that keeps the contract View given at construction and supplies it to the
 * component as that type's binding.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import dagger.Module
import dagger.Provides

@Module
class KownledgeDetailContaerPresenterModule(mView: KownledgeDetailContanerContract.View) {
    private val view: KownledgeDetailContanerContract.View

    init {
        this.view = mView
    }

    @Provides
    fun  provideView():  KownledgeDetailContanerContract.View {
        return view
    }
}
