/*
 * Draws tracking events as a vertical timeline, one row each. Row 0 is highlighted in
 * express_color and gets a dot icon that depends on its status. Other rows are grey with a plain
 * dot. Connector lines are hidden above the first row and below the last, and every visibility is
 * set on each bind because holders are reused.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class LogisticListAdapter(context: Context?, layoutId: Int, datas: List<ExpressDetailBean>?) :
        CommonAdapter<ExpressDetailBean>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder, data: ExpressDetailBean, position: Int) {
        val tvInfo = holder.getView<TextView>(R.id.tv_info)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val viewLineTop = holder.getView<View>(R.id.view_line_top)
        val viewLineEnd = holder.getView<View>(R.id.view_line_end)
        val viewDot = holder.getView<View>(R.id.view_dot)
        val viewLineW = holder.getView<View>(R.id.view_line_w)

        tvInfo.text = data.content
        // Times that contain "T" go through TimeUtils.getNormalTimeClearT; any other string is
        // shown as stored.
        tvTime.text = if (data.time.contains("T")) TimeUtils.getNormalTimeClearT(data.time) else data.time
        // The first row has no line above it, while its line below and both text fields use
        // express_color.
        if (position == 0) {
            viewLineTop.visibility = View.GONE
            viewLineEnd.visibility = View.VISIBLE
            viewLineW.visibility = View.VISIBLE
            viewLineEnd.setBackgroundResource(R.color.express_color)
            tvInfo.setTextColor(ContextCompat.getColor(tvInfo.context, R.color.express_color))
            tvTime.setTextColor(ContextCompat.getColor(tvInfo.context, R.color.express_color))
            // A status of 3 selects the finished icon; any other value selects the current icon.
            viewDot.background = if (data.status == 3) ContextCompat.getDrawable(mContext, R.mipmap.ico_logistics_finished)
            else ContextCompat.getDrawable(mContext, R.mipmap.ico_logistics_current)
        } else {
            // Row 1's top line uses express_color so that it joins row 0's coloured bottom line;
            // row 2 onward uses colorW4.
            if (position == 1) {
                viewLineTop.setBackgroundResource(R.color.express_color)
            } else {
                viewLineTop.setBackgroundResource(R.color.colorW4)
            }
            // These views are made visible again explicitly because a reused holder that last
            // showed row 0 or the last row would still have them GONE.
            viewLineTop.setVisibility(View.VISIBLE)
            viewLineEnd.setVisibility(View.VISIBLE)
            viewLineW.setVisibility(View.VISIBLE)
            viewDot.background = ContextCompat.getDrawable(mContext, R.mipmap.ico_logistics)
            tvInfo.setTextColor(ContextCompat.getColor(tvInfo.context, R.color.colorW3))
            tvTime.setTextColor(ContextCompat.getColor(tvInfo.context, R.color.colorW3))
        }
        // The last row hides its lines below. With a single item, row 0 is also the last row
        // (itemCount 1, position 0), so it shows no connector at all.
        if (itemCount - 1 == position) {
            viewLineEnd.visibility = View.GONE
            viewLineW.setVisibility(View.GONE)
        }
    }
}
