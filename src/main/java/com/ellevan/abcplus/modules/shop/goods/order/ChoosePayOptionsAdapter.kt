/*
 * Shows each GoodsOptionBean as a TextView tag in a FlowLayout and keeps one selected index in
 * choosedPosition. The tag at that index gets bold text in a different colour. Clicking another
 * tag stores its position, asks the TagAdapter to redraw every tag so the styling follows, and
 * then tells the listener.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.jakewharton.rxbinding.view.RxView
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.util.concurrent.TimeUnit

/**
 * choosedPosition is a public var. A value that matches no index, such as -1, leaves every tag
 * styled as unselected.
 */
class ChoosePayOptionsAdapter(context: Context, datas: MutableList<GoodsOptionBean>, var choosedPosition: Int/**默认选中的位置  */, private var optionNum: Int/**规格选项的个数  */) : TagAdapter<GoodsOptionBean>(datas) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private var itemChoosedListener: OnItemChoosedListener? = null

    fun setItemChoosedListener(l: OnItemChoosedListener) {

        this.itemChoosedListener = l
    }

    fun setOptionNum(optionNum: Int) {
        this.optionNum = optionNum
    }

    /**
     * This is called again for every tag on each redraw, so the styling branch always reflects the
     * current choosedPosition.
     */
    override fun getView(parent: FlowLayout, position: Int, data: GoodsOptionBean): View {
        val tv = inflater.inflate(R.layout.item_pay_choose_options, parent, false) as TextView
        tv.text = data.name
        if (choosedPosition == position) {
            tv.setBackgroundResource(R.drawable.shape_goods_categories_unchoose)
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.important_for_content))
            tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        } else {
            tv.setBackgroundResource(R.drawable.shape_goods_categories_unchoose)
            tv.setTextColor(ContextCompat.getColor(tv.context, R.color.colorW3))
            tv.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        // throttleFirst drops further clicks on the same tag within one second of the first. Each
        // redraw inflates a fresh view with its own subscription.
        RxView.clicks(tv).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (position == choosedPosition) {
                // 点击的是同一个
                return@subscribe
            }
            // The position must be set before notifyDataChanged so the redraw styles the new tag
            // as selected. The listener is called only after the redraw has been requested.
            choosedPosition = position
            notifyDataChanged()
            itemChoosedListener?.onItemChoosed(position, data)
        }
        return tv
    }

    interface OnItemChoosedListener {
        fun onItemChoosed(positon: Int, data: GoodsOptionBean)
    }
}
