/*
 * Renders goods options as rows of name, inventory and extra charge. The extra charge is formatted
 * as points or as money depending on scoreMode.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.content.Context

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.evratix.common.utils.ConvertUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * desc:   商品选择规格 适配器
 */
class GoodsOptionAdapter(context: Context, datas: List<GoodsOptionBean>) : CommonAdapter<GoodsOptionBean>(context, R.layout.item_goods_option, datas) {

    // 是否为扣减积分模式， 默认为false
    private var scoreMode : Boolean = false

    override fun convert(holder: ViewHolder, data: GoodsOptionBean, position: Int) {
        // A null name is shown as an empty string.
        holder.setText(R.id.tv_option_name, data.name ?: "")
        holder.setText(R.id.tv_option_inventory, data.inventory.toString())
        // Zero or negative extras show "0" in score mode and "0.00" otherwise. An extra of 250
        // shows "250" in score mode; otherwise it is converted from fen to yuan and run through
        // price_format_with_add.
        holder.setText(R.id.tv_option_extra, if (data.extra <= 0) {if (scoreMode) "0" else "0.00"} else {
            if (scoreMode)  data.extra.toString() else holder.convertView.resources.getString(R.string.price_format_with_add, ConvertUtils.fen2yuan(data.extra.toLong()))
        }
        )
    }

    /**
     * Only changes how later bindings format extras; rows already on screen keep their old text
     * until they are rebound.
     */
    fun setScoreGoods(isScoreGoods: Boolean) {
        scoreMode = isScoreGoods
    }
}
