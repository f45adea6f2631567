/*
 * Hands an already created GoodsBrandListContract.View to Dagger, so the presenter's constructor
 * can receive it.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import dagger.Module
import dagger.Provides

@Module
class GoodsBrandListPresenterModule(private val mView: GoodsBrandListContract.View) {

    @Provides
    fun provideView(): GoodsBrandListContract.View {
        return mView
    }

}
