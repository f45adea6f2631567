/*
 * Dagger module that hands the constructor's view to anything that injects
 * ShoppingCartContract.View.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart

import dagger.Module
import dagger.Provides

@Module
class ShoppingCartModule(val mView: ShoppingCartContract.View) {

    @Provides
    fun provideView(): ShoppingCartContract.View {
        return mView;
    }

}
