/*
 * Dagger module that supplies the checkout view passed to ShoppingCartOrderPresenter's injected
 * constructor.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import dagger.Module
import dagger.Provides

@Module
class ShoppingCartOrderPresenterModule(private val view: ShoppingCartOrderContract.View) {
    /**
     * 提供View
     *
     * @return view
     */
    @Provides
    fun getView() = view
}
