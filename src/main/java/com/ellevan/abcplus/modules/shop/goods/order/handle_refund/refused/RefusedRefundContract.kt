/*
 * Pairs the refusal form's view with its presenter: the view exposes its refund type and hears of
 * a finished submit, and the presenter submits an id, text and images.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBaseView

interface RefusedRefundContract {

    interface View : IBaseView<Presenter> {

        fun submitSuccessed()

        val type: String
    }

    interface Presenter : IBaseTouristPresenter {

        fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>)
    }
}
