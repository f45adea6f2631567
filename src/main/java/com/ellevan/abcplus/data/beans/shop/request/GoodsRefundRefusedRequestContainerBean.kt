/*
 * Wraps one refused-request bean under the single field refusal_reason.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class GoodsRefundRefusedRequestContainerBean(
    val refusal_reason: GoodsRefundRefusedRequestBean
)
