/*
 * Defines the contract between the order confirmation screen and its presenter. The view asks the
 * presenter to create and pay for an order, or to load addresses. The presenter answers through
 * the view's callbacks: result popups, pay button state and the address list. getCurrentActivity
 * gives the presenter an Activity for the payment SDK calls.
 */
package com.ellevan.abcplus.modules.kownledge.order

import android.app.Activity

import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * @Description: 知识订单确认页面
 */

interface KownledgeOrderContract {
    /**
     * 知识订单确认页面P
     */
    interface Presenter : IBaseTouristPresenter {
        /**
         * 根据订单类型生成订单,并进行支付
         */
        fun goPay(mPayType: String?, mKownledge: KownledgeBean, mChooseNum: Int,
                  mGoodsAddressBean: GoodsAddressBean? = null,
                  userRemark:String? = null,pay_score:Int? = null)

        /**
         * 获取默认收货地址
         */
        fun getAddress()

    }


    /**
     * 知识订单确认页面V
     */
    interface View : IBaseView<Presenter> {

        fun getCurrentActivity(): Activity

        /**
         * 显示支付结果的弹出窗
         */
        fun showPayResultPop(payTag: Int)

        /**
         * 处理支付按钮的状态
         */
        fun updatePayButtonState()

        /**
         * Receives the full address list that the presenter loads in getAddress.
         */
        fun updateDefaultAddress(goodsAddressBeans: List<GoodsAddressBean>)
    }

}
