/*
 * Seven nullable strings for a postal address and contact; each may be null.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class GoodsReturnAddressRequestBean(
    val city: String?,
    val county: String?,
    val detail: String?,
    val name: String?,
    val phone: String?,
    val postcode: String?,
    val province: String?
)
