/*
 * Defines the MVP pair for placing a goods order. The presenter loads addresses and starts
 * payment. The view receives address lists and shows purchase-limit, payment-result and
 * pre-purchase reading popups, and it also exposes its Activity.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import android.app.Activity

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface GoodsOrderContract {

    interface View : IBaseView<Presenter> {

        fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>)
        fun showGoodsBuyLimitPop(tipStr: String)
        fun updatePayButtonState()
        /**
         * 支付信息弹框回调
         */
        fun showPayResultPop(payTag: Int, errorTipStr: String? = null)
        fun showBuyingReadingPop(des: String, l: PayReadingPopWindow.CenterPopWindowItemClickListener)
        fun checkIsBuyOrigin(): Boolean
        fun getCurrentActivity():Activity

    }

    interface Presenter : IBaseTouristPresenter {

        fun getAddress()
        /**
         * userRemark and commodityOption default to null and may be omitted. is_orig_price has no
         * default and follows defaulted parameters, so a caller that skips them must pass it by
         * name.
         */
        fun goPay(mPayType: String?, mGoodsBean: GoodsBean, mChooseNum: Int, mGoodsAddressBean: GoodsAddressBean, userRemark: String? = null, commodityOption: GoodsOptionBean? = null,is_orig_price:Boolean)
    }
}
