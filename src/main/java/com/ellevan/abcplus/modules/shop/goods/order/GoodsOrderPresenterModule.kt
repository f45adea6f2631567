/*
 * Dagger module that keeps the view passed in by the activity and provides it as
 * GoodsOrderContract.View.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import dagger.Module
import dagger.Provides

@Module
class GoodsOrderPresenterModule(view: GoodsOrderContract.View) {
    private val view: GoodsOrderContract.View

    init {
        this.view = view
    }

    @Provides
    fun provideView(): GoodsOrderContract.View {
        return view
    }


}
