/*
 * Contract between the negotiation screen and its presenter: the presenter submits the request and
 * the view is told when it succeeded.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBaseView

interface ApplyNegotiateContract {
    interface View : IBaseView<Presenter> {
        fun submitSuccessed()
    }

    interface Presenter : IBaseTouristPresenter {

        fun submit(id: Long, content: String, seletedGoodsImages: java.util.ArrayList<ImageBean>, price: Int, score: Int)
    }
}
