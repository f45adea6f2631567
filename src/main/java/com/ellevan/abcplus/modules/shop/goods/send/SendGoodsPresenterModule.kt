/*
 * Dagger module that hands the view given to its constructor to anything needing
 * SendGoodsContract.View.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import dagger.Module
import dagger.Provides

@Module
class SendGoodsPresenterModule
constructor(private val view: SendGoodsContract.View) {

    @Provides
    fun provideView(): SendGoodsContract.View = view

}
