package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * The seller's screen for a buyer's refund (RF_APPLY) or return (RT_APPLY) request.
 */
interface HandleRefundContract {

    interface View : IBaseView<Presenter> {
        /** Called once the refund has been agreed to. */
        fun agreeSuccessed()
    }

    interface Presenter : IBaseTouristPresenter {
        /** Agrees to the refund of an order that has not been shipped. */
        fun agreeRefund(goodsOrderBean: GoodsOrderBean)
    }
}
