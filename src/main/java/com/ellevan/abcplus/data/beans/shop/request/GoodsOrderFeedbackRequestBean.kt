/*
 * Immutable pairing of content text with a list of image strings.
 */
package com.ellevan.abcplus.data.beans.shop.request

import java.util.ArrayList

data class GoodsOrderFeedbackRequestBean(
    val content: String,
    val images: ArrayList<String>
)
