/*
 * Hands the view given at construction to Dagger, for the presenter's constructor.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import dagger.Module
import dagger.Provides

@Module
class GoodsAddressListPresenterModule(private val mView: GoodsAddressListContract.View) {

    @Provides
    fun provideView(): GoodsAddressListContract.View = mView
}
