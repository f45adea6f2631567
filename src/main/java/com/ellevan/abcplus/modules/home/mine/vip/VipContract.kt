/*
 * Defines the MVP contract for the VIP screen: the presenter loads configuration and coupons,
 * starts a WeChat or Alipay payment or an upgrade, and hands loaded data back through the view's
 * success callbacks.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.beans.vip.VipCouponBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView


interface VipContract {
  interface View : IBaseView<Presenter> {


    fun getVipConfigSuccess(data: VipConfigBean)
    fun getVipCouponsSuccess(data: List<VipCouponBean>)
  }

  interface Presenter : IBaseTouristPresenter {
    fun getVipConfig()
    fun getVipCoupons()
    fun goPayWithWechat(mCurrentVipType: String, mCurrentCostType: Int, couponId: Long?)
    fun goPayWithAlipay(mCurrentVipType: String, mCurrentCostType: Int, couponId: Long?)
    fun upgradeVip()

  }
}
