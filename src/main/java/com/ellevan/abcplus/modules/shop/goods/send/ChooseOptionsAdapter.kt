/*
 * Lays out option names as tags in a flow layout, with the last entry drawn as an add button.
 * Every other entry shows a cancel icon. A tap on that icon reports the entry's position to the
 * listener given through setOnCancelClickListener; with no listener set, taps are ignored.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.jakewharton.rxbinding.view.RxView
import com.evratix.common.utils.UIUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import java.util.concurrent.TimeUnit

/**
 * desc:    选择规格
 */
class ChooseOptionsAdapter(private var context: Context, datas: List<String>) : TagAdapter<String>(datas) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var cancelListener: OnCancelClickListener? = null
    override fun getView(parent: FlowLayout, position: Int, data: String): View {

        val convertView = inflater.inflate(R.layout.item_goods_options, parent, false)

        val tvOptionName = convertView.findViewById<TextView>(cn.goodball.cut.R.id.tv_name)
        val ivCancle = convertView.findViewById<ImageView>(R.id.iv_cancle)
        // The last position is the add button: with ["S", "M", "Add"] the count is 3, so position
        // 2 gets the add icon and no cancel icon, and its string is still shown as the label.
        if (count - 1 == position) {// 最后一个固定为添加按钮
            tvOptionName.setTextColor(ContextCompat.getColor(context, R.color.colorW3))
            tvOptionName.setCompoundDrawables(UIUtils.getCompoundDrawables(context, R.mipmap.ico_goods_add), null, null, null)
            ivCancle.visibility = View.INVISIBLE
        } else {
            tvOptionName.setTextColor(ContextCompat.getColor(context, R.color.important_for_content))
            // The drawables and cancel visibility are reset on this branch, so a view that was
            // built as the add button does not keep its icon.
            tvOptionName.setCompoundDrawables(null, null, null, null)
            ivCancle.visibility = View.VISIBLE

            // throttleFirst lets through only the first tap in any one-second window. The position
            // reported is the one captured when this view was built.
            RxView.clicks(ivCancle).throttleFirst(1L, TimeUnit.SECONDS)
                    .subscribe { notifyCancel(position, it) }

        }
        tvOptionName.text = data
        return convertView
    }

    /**
     * The click event value is ignored; only the position is forwarded.
     */
    private fun notifyCancel(position:Int, aVoid: Void?){
        cancelListener?.onCancelClick(position)
    }

    fun setOnCancelClickListener(l: OnCancelClickListener) {
        cancelListener = l
    }

    interface OnCancelClickListener {
        fun onCancelClick(position: Int)
    }
}
