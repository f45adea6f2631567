/*
 * Defines the contract between the refund screen's view and its presenter. The view needs nothing
 * beyond the base view type. The presenter's one action is cancelling a pending refund
 * application.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface LookRefundContract {
    interface View : IBaseView<Presenter>

    interface Presenter : IBaseTouristPresenter {
        fun cancleRefundApply(mGoodsOrderBean: GoodsOrderBean)
    }
}
