/*
 * Hands an already created EditGoodsDetailContract.View to Dagger, so the presenter's constructor
 * can receive it.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import dagger.Module
import dagger.Provides

@Module
class EditGoodsDetailPresenterModule(private val mView: EditGoodsDetailContract.View) {
    @Provides
    fun provideView(): EditGoodsDetailContract.View {
        return mView
    }
}
