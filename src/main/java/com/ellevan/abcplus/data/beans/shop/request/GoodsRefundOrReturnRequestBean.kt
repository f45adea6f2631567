/*
 * Immutable request holding a type string with score, amount, reason and images.
 */
package com.ellevan.abcplus.data.beans.shop.request

import java.util.ArrayList

data class GoodsRefundOrReturnRequestBean(
    val type: String,
    val pay_score: Int,
    val pay_amount: Int,
    val reason: String,
    val images: ArrayList<String>
) {
    /**
     * Constants offered for the type field; the constructor itself accepts any string.
     */
    companion object {
        const val TYPE_NEGO_REFUND = "TYPE_NEGO_REFUND"
        const val TYPE_RF_APPLY = "RF_APPLY"
        const val TYPE_RT_APPLY = "RT_APPLY"
    }
}
