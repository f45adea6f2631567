/*
 * Groups commodity beans, starting empty, with payment method, balance, remark and address id,
 * each null by default.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class ShoppingCartRequestBean (
    var commodities : ArrayList<GoodsRequestBean> = ArrayList<GoodsRequestBean>(),
    var pay_method : String? = null,
    var pay_balance : Int? = null,
    var user_remark : String? = null,
    var address_id : Int? = null
)
