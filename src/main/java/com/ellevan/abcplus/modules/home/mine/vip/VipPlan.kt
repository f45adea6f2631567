/*
 * Represents one purchasable duration priced in fen, and derives from it the period and card
 * labels, the yuan text and the per-month price used for the page minimum.
 */
package com.ellevan.abcplus.modules.home.mine.vip

data class VipPlan(
    val duration: Int,
    val priceFen: Int,
    val savePercent: Int?,
    val isBest: Boolean = false,
) {
    val periodName: String = when (duration) {
        1 -> "月"
        3 -> "季"
        12 -> "年"
        else -> "${duration}个月"
    }
    /**
     * Only durations 1, 3 and 12 get the card suffix.
     */
    val cardName: String = if (listOf(1, 3, 12).contains(duration)) "${periodName}卡" else periodName
    val priceText: String = formatFenToYuan(priceFen)
    /**
     * Gives the price in yuan per month: 28800 fen over 12 gives 24.0.
     */
    val pricePerMonth: Double = priceFen.toDouble() / (duration * 100.0)
}
