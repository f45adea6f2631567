/*
 * Same fields as GoodsOrderFeedbackRequestBean: content text plus an image string list.
 */
package com.ellevan.abcplus.data.beans.shop.request

import java.util.ArrayList

data class GoodsRefundRefusedRequestBean(
    val content: String,
    val images: ArrayList<String>
)
