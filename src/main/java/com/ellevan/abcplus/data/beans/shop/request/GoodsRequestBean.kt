package com.ellevan.abcplus.data.beans.shop.request

/**
 * 商品购买 请求信息
 */
data class GoodsRequestBean(
    var commodity_id: Int = 0,
    var quantity: Int = 1,
    var commodity_option: String = ""
)
