/*
 * Supplies the fragment, as the contract view, to CompanyListPresenter's injected constructor.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import dagger.Module
import dagger.Provides

@Module
class CompanyListPresenterModule(private val mView: CompanyListContract.View) {
    @Provides
    fun provideView(): CompanyListContract.View {
        return mView
    }
}
