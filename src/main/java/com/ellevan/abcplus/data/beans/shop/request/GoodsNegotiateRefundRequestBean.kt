/*
 * Immutable holder for score and amount integers, reason text and image strings.
 */
package com.ellevan.abcplus.data.beans.shop.request

import java.util.ArrayList

data class GoodsNegotiateRefundRequestBean(
    val pay_score: Int,
    val pay_amount: Int,
    val reason: String,
    val images: ArrayList<String>
)
