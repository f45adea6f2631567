/*
 * Pairs a nullable address id with a required, non-null return address bean.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class GoodsReturnRequestBean(
    val address_id : Int?,
    val address: GoodsReturnAddressRequestBean
)
