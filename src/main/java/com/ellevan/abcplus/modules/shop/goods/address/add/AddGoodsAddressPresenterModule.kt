/*
 * Dagger module that supplies its constructor's view to the presenter's injected constructor.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import dagger.Module
import dagger.Provides

@Module
class AddGoodsAddressPresenterModule(private val view: AddGoodsAddressContract.View) {
    @Provides
    fun provideView(): AddGoodsAddressContract.View {
        return view
    }
}
