/*
 * Holds the order id and the nullable WeChat payment info after ordering.
 */
package com.ellevan.abcplus.data.beans.vip

import com.ellevan.abcplus.data.beans.WXPayInfo

/**
 * 创建微信支付会员订单后，返回的支付所需信息
 */
class VipWechatPayOrderBean {
    var id :Int = 0 // 订单id
    var pay_data : WXPayInfo? =null
}
