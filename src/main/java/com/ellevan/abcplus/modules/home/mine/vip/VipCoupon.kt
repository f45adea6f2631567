/*
 * Immutable coupon record; as a data class it has value equality, and copy can toggle isOn.
 */
package com.ellevan.abcplus.modules.home.mine.vip

data class VipCoupon(
  val id: Long,            // 优惠券ID
  val amountFen: Int,      // 优惠；单位：分钱
  val expires: String,     // 失效时间
  val isOn: Boolean        // 是否使用优惠券
)
