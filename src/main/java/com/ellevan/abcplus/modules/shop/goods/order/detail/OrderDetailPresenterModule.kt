/*
 * Dagger module that supplies the contract view passed to its constructor to injections.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import dagger.Module
import dagger.Provides

@Module
class OrderDetailPresenterModule(private val view: OrderDetailContract.View) {

    @Provides
    fun provideView(): OrderDetailContract.View {
        return view
    }
}
