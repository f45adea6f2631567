/*
 * Provides Dagger with the container contract view passed in at construction.
 */
package com.ellevan.abcplus.modules.qa.detail

import dagger.Module
import dagger.Provides

@Module
class QADetailContaerPresenterModule(private val mView: QADetailContanerContract.View) {
    @Provides
    fun provideContractView(): QADetailContanerContract.View  = mView
}
