package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBaseView

interface ApplyRefundContract {

    interface View : IBaseView<Presenter> {

        /**
         * @description 退款类型
         */
        fun getType(): String
        fun submitSuccessed()
    }

    /**
     * submit takes price and score as Int, so both amounts are passed as whole numbers.
     */
    interface Presenter : IBaseTouristPresenter {

        /**
         * 申请售后
         *
         * @param id                 订单id
         * @param content            详细说明
         * @param seletedGoodsImages 图片
         * @param price              实际金额
         * @param score              积分
         */
        fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>, price: Int, score: Int)
    }
}
