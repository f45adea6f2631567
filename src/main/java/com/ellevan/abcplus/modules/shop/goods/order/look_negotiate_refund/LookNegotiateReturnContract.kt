package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * Defines the view and presenter contract for the negotiated-return screen: the presenter loads an
 * order by id or agrees to its negotiation, and the view receives the loaded order.
 */
interface LookNegotiateReturnContract
{
    interface View : IBaseView<Presenter>
    {
        fun updateOrderInfo(goodsOrderBean: GoodsOrderBean)//刷新订单信息
    }


    interface Presenter : IBaseTouristPresenter
    {
        fun agreeRefund(mGoodsOrderBean: GoodsOrderBean)
        fun getOrderInfo(id: Long)
    }
}
