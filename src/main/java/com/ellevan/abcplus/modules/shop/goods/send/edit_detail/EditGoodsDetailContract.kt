/*
 * Defines how the edit-detail screen and its presenter talk. The view can add a placeholder and
 * accept an updated GoodsBean. The presenter publishes goods from the send data and two image
 * lists. saveOnly defaults to false.
 */
package com.ellevan.abcplus.modules.shop.goods.send.edit_detail

import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBaseView

interface EditGoodsDetailContract {
    interface View : IBaseView<Presenter> {
        fun addPlaceHolder()
        fun updateGoodsBean(goodsBean: GoodsBean)
    }

    interface Presenter : IBaseTouristPresenter {
        fun publishGoods(sendGoodsDataBean: SendGoodsDataBean, goodsImages: ArrayList<ImageBean>,
                         contentPhotos: ArrayList<ImageBean>, saveOnly: Boolean = false)
    }
}
