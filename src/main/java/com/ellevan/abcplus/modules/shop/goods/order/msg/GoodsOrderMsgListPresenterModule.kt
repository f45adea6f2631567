/*
 * Dagger module that supplies the view given to its constructor, which the presenter's constructor
 * then receives.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import dagger.Module
import dagger.Provides

@Module
class GoodsOrderMsgListPresenterModule(private  val mView:GoodsOrderMsgListContract.View ){

    @Provides
    fun  getView():GoodsOrderMsgListContract.View{
        return mView
    }


}
