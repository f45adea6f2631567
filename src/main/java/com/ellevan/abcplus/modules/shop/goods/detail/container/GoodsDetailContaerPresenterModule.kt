/*
 * Puts the View given to the constructor into the container component's Dagger graph.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import dagger.Module
import dagger.Provides

@Module
class GoodsDetailContaerPresenterModule(private val mView: GoodsDetailContanerContract.View) {
    @Provides
    fun provideView(): GoodsDetailContanerContract.View = mView
}
