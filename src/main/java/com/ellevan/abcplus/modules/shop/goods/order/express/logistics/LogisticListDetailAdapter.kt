/*
 * Binds each tracking record to a timeline row. The row has upper and lower connector lines, a dot
 * and two texts. Position 0 is drawn highlighted in the express colour. Every later row is grey,
 * except that row 1's upper line is also coloured. The last row drops its lower lines so the
 * timeline ends at its dot.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class LogisticListDetailAdapter(mContext: Context?, layoutId: Int, datas: MutableList<ExpressDetailBean>?) :
    CommonAdapter<ExpressDetailBean>(mContext, layoutId, datas) {
    override fun convert(holder: ViewHolder, data: ExpressDetailBean, position: Int) {
        val tv_info = holder.getView<TextView>(R.id.tv_info)
        val tv_time = holder.getView<TextView>(R.id.tv_time)
        val view_line_top = holder.getView<View>(R.id.view_line_top)
        val view_line_end = holder.getView<View>(R.id.view_line_end)
        val view_dot = holder.getView<View>(R.id.view_dot)
        val view_line_w = holder.getView<View>(R.id.view_line_w)
        tv_info.text = data.content
        // Times that contain "T" are passed through `TimeUtils.getNormalTimeClearT`. Any other
        // string is shown as it arrives.
        tv_time.text = if (data.time.contains("T")) TimeUtils.getNormalTimeClearT(data.time) else data.time
        // The first row has no upper line because nothing sits above it. Its lower line and texts
        // use the express colour.
        if (position == 0) {
            view_line_top.visibility = View.GONE
            view_line_end.visibility = View.VISIBLE
            view_line_w.visibility = View.VISIBLE
            view_line_end.setBackgroundResource(R.color.express_color)
            tv_info.setTextColor(ContextCompat.getColor(tv_info.context, R.color.express_color))
            tv_time.setTextColor(ContextCompat.getColor(tv_info.context, R.color.express_color))
            // status 3: delivery finished
            view_dot.background =
                if (data.status == 3) ContextCompat.getDrawable(
                    mContext,
                    R.mipmap.ico_logistics_finished
                ) else ContextCompat.getDrawable(mContext, R.mipmap.ico_logistics_current)
        } else {
            // Row 1's upper line meets row 0's coloured lower line, so it takes the same colour to
            // keep the segment continuous. Rows 2 and later use `colorW4`.
            if (position == 1) {
                view_line_top.setBackgroundResource(R.color.express_color)
            } else {
                view_line_top.setBackgroundResource(R.color.colorW4)
            }
            // Views are recycled, so every visibility and colour is set again here. Otherwise a
            // row last bound as position 0 or as the last row would keep that state.
            view_line_top.visibility = View.VISIBLE
            view_line_end.visibility = View.VISIBLE
            view_line_end.setBackgroundResource(R.color.colorW4)
            view_line_w.visibility = View.VISIBLE
            view_dot.background = ContextCompat.getDrawable(mContext, R.mipmap.ico_logistics)
            tv_info.setTextColor(ContextCompat.getColor(tv_info.context, R.color.colorW3))
            tv_time.setTextColor(ContextCompat.getColor(tv_info.context, R.color.colorW3))
        }
        // This runs after both branches and overrides them. A one-item list therefore shows a
        // highlighted dot with no lines at all.
        if (itemCount - 1 == position) {
            view_line_end.visibility = View.GONE
            view_line_w.visibility = View.GONE
        }
    }
}
