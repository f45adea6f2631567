/*
 * MVP contract for the return screen: the view is bound to a Presenter, which offers three actions
 * on a GoodsOrderBean: negotiating a refund, cancelling the return application, and confirming
 * receipt with refund.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface LookReturnContract {
    interface View : IBaseView<Presenter>

    interface Presenter : IBaseTouristPresenter {
        fun openNegotiateRefund(mGoodsOrderBean: GoodsOrderBean)
        fun cancleReturnApply(mGoodsOrderBean: GoodsOrderBean)
        fun sureRecievedAndRefund(mGoodsOrderBean: GoodsOrderBean)
    }
}
