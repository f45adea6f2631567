/*
 * Dagger module that hands the list view given at construction to QAListPresenter's injected
 * constructor.
 */
package com.ellevan.abcplus.modules.qa.list

import dagger.Module
import dagger.Provides

@Module
class QAListPresenterModule(mContract: QAListContract.View) {
    var contractView: QAListContract.View = mContract

    @Provides
    fun provideListView(): QAListContract.View {
        return contractView
    }
}
