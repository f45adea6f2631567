/*
 * A Dagger module that provides the view passed to its constructor wherever GoodsListContract.View
 * is needed.
 */
package com.ellevan.abcplus.modules.shop.goods.list

import dagger.Module
import dagger.Provides

@Module
class GoodsListPresenterModule(private val mView: GoodsListContract.View) {
    @Provides
    fun provideView(): GoodsListContract.View {
        return mView
    }
}
