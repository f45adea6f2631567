/*
 * MVP contract for the order screen. The view exposes the cart items and host activity and reacts
 * to the presenter's quantity updates, address loading and payment results. The presenter covers
 * those three actions.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import android.app.Activity
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface ShoppingCartOrderContract {
    interface View : IBaseView<Presenter> {
        fun getShoppingCartData():ArrayList<ShoppingCartOrderBean>
        fun getCurrentActivity(): Activity
        fun updateGoodsNumSuccess()
        fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>)
        fun updatePayButtonState()
        fun showPayResultPop(payTag: Int, errorTipStr: String? = null)
        fun showBuyingReadingPop(des:String,l: PayReadingPopWindow.CenterPopWindowItemClickListener)

        fun showGoodsBuyLimitPop(tipStr: String)
    }

    interface Presenter : IBaseTouristPresenter {
        fun updateGoodsNum(num: Int, dataPosition: Int)
        fun getAddress()
        /**
         * The address parameter is non-null, so payment cannot be requested without an address;
         * userRemark is optional.
         */
        fun goPay(mPayType: String?, mShoppingCartOrderBeans: ArrayList<ShoppingCartOrderBean>, mGoodsAddressBean: GoodsAddressBean, userRemark: String? = null)
    }
}
