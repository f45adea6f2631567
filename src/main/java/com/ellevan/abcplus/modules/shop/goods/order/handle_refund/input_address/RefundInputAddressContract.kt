/*
 * Declares the two sides of the screen. The presenter loads the user's saved addresses and submits
 * the chosen return address for an order's refund. The view receives the loaded list and picks a
 * default from it.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface RefundInputAddressContract {
    interface View : IBaseView<Presenter> {
        fun updateDefaultAddress(data: List<GoodsAddressBean>)
    }

    interface Presenter : IBaseTouristPresenter {
        fun getDefaultAddress()
        fun submitAddress(goodsOrderBean: GoodsOrderBean, mGoodsAddressBean: GoodsAddressBean)
    }
}
