/*
 * Extension helpers that turn shop goods and order beans into display text and prices. They
 * combine the chosen option's name, the freight, and the extra cost of the matching SKU. They
 * return empty text or zero when given null input.
 */
package com.ellevan.abcplus.modules.shop.goods

import android.content.Context
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.utils.ShopUtils

/**
 * Builds the text of the chosen option followed by the freight, if any.
 */
fun GoodsBean?.buildFreightText(context: Context, commodityOption: String?, visibleFreeFreight: Boolean = false): String {
    if (this == null) return ""
    // Example: with option "Red", freight 0 and visibleFreeFreight false, freightStr is "" and the
    // result is just "Red". With positive freight, the result is "Red  ·  " followed by the
    // formatted freight.
    val freightStr = if (this.freight > 0) {
        context.getString(R.string.freight_format_with_dot_on_member, ShopUtils.convertPriceToStr(context, this.freight.toLong()))
    } else {
        if (visibleFreeFreight) {
            context.getString(R.string.free_frieght)
        } else {
            ""
        }
    }
    return if (!commodityOption.isNullOrEmpty()) {
        "$commodityOption${if (freightStr.isNotEmpty()) "  ·  $freightStr" else ""}"
    } else {
        freightStr
    }
}

fun GoodsBean?.getSkuExtra(commodityOption: String?): Long {
    if (this == null) return 0
    if (commodityOption == null) return 0
    if (this.sku == null) return 0
    // Uses the first SKU whose non-empty name equals the option. It returns 0 when there is no
    // match or when the match has no extra.
    return this.sku!!.firstOrNull { !it.name.isNullOrEmpty() && it.name == commodityOption }?.extra?.toLong() ?: 0
}


fun GoodsOrderBean.getOrderPriceText(context: Context): CharSequence {
    val extra = commodity.getSkuExtra(this.commodity_option)
    // Member goods add the SKU extra to market_price and use a score of 0. Other goods keep price
    // and add the extra to the score. For example, score 50 plus extra 10 gives 60.
    val price = if (commodity.isMemberGoods) {
        commodity.market_price + extra
    } else {
        commodity.price
    }
    val score = if (commodity.isMemberGoods) {
        0L
    } else {
        commodity.score + extra
    }
    return ShopUtils.convertDisplayPriceWithColorForOrder(context, price,
            score, SystemRepository.getGoldName(context.applicationContext),
            R.color.important_for_content,
            R.color.important_for_content)
}
