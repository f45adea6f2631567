/*
 * Holds the order id and the Alipay payment data string returned after ordering.
 */
package com.ellevan.abcplus.data.beans.vip

/**
 * 创建支付宝支付订单后，返回的支付所需信息
 */
class VipAlipayPayOrderBean {
     var id: Int = 0  // 订单id，查询支付状态时使用
     var pay_data: String = ""//支付宝支付所需信息
}
