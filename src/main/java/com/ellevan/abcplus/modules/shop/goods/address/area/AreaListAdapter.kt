/*
 * Binds each row of the area picker and highlights the row that matches the address already
 * chosen. It reads the level and the chosen GoodsAddressBean from the fragment, so calling
 * refreshData after that bean changes moves the highlight.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import android.graphics.Typeface
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.BaseAddressBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 地区列表，高亮当前已选中的地区
 */
class AreaListAdapter(private val fragment: AreaListFragment, data: List<BaseAddressBean>) : CommonAdapter<BaseAddressBean>(fragment.activity, R.layout.item_area, data) {

    override fun convert(holder: ViewHolder, data: BaseAddressBean, position: Int) {
        holder.getView<TextView>(R.id.tv_area).text = data.name
        val currenChooseAddressBean = fragment.currenChooseAddressBean
        var hasChoose = false
        // The prefix length follows the level: 2 for province, 4 for city and 6 for county, the
        // same numbers as the level constants. For example, with postcode 110105 on the city
        // screen, only a row whose code is 1101 is highlighted. A null or too short postcode, or
        // any other level, highlights nothing.
        when (fragment.currenLevel) {
            AreaListFragment.LEVEL_PROVINCE -> // 省级
                hasChoose = !(currenChooseAddressBean.postcode == null ||
                        currenChooseAddressBean.postcode!!.length < 2) && data.code == currenChooseAddressBean.postcode!!.substring(0, 2)
            AreaListFragment.LEVEL_CITY -> // 市级
                hasChoose = !(currenChooseAddressBean.postcode == null ||
                        currenChooseAddressBean.postcode!!.length < 4) && data.code == currenChooseAddressBean.postcode!!.substring(0, 4)
            AreaListFragment.LEVEL_COUNTY -> // 县级
                hasChoose = !(currenChooseAddressBean.postcode == null ||
                        currenChooseAddressBean.postcode!!.length < 6) && data.code == currenChooseAddressBean.postcode!!.substring(0, 6)
        }
        // Colour and typeface are set in both branches because rows are recycled, and a reused
        // view would otherwise keep an earlier bold highlight.
        holder.setTextColor(R.id.tv_area, ContextCompat.getColor(holder.convertView.context,
                if (hasChoose) R.color.important_for_content else R.color.colorW3))
        holder.getView<TextView>(R.id.tv_area).setTypeface(Typeface.defaultFromStyle(if (hasChoose) Typeface.BOLD else Typeface.NORMAL))
    }

}
