/*
 * Binds a list of area names into grid cells whose root view is a TextView. Text is colored by
 * textColor, a color resource id that is resolved on each bind.
 */
package com.ellevan.abcplus.modules.shop.goods.send.limit.address

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GoodsBuyAddressLimitAdapter(
    context: Context,
    datas: ArrayList<String>,
    val textColor: Int = R.color.important_for_content
) :
    CommonAdapter<String>(context, R.layout.item_goods_address_limit, datas) {
    override fun convert(holder: ViewHolder, data: String, position: Int) {
        (holder.itemView as TextView).let { tv ->
            tv.text = data
            // textColor holds a resource id, not a packed color, so it is resolved through the
            // view's context here.
            tv.setTextColor(ContextCompat.getColor(tv.context, textColor))
        }
    }

    /** Puts an area name at position (the end by default) of the list this adapter shows. */
    fun addItem(data: String, position: Int = mDatas.size) {
        mDatas.add(position, data)
        notifyItemInserted(position)
    }

    fun removeItem(position: Int) {
        mDatas.removeAt(position)
        notifyItemRemoved(position)
    }
}
