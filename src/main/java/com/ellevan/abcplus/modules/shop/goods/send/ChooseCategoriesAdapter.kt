/*
 * Binds goods categories to selectable tag items, showing each name. isChoosed switches both the
 * background drawable and the text colour, using the theme colour when chosen and colorW3 when
 * not.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChooseCategoriesAdapter(context: Context, datas: List<GoodsCategoriesBean>) : CommonAdapter<GoodsCategoriesBean>(context, R.layout.item_goods_categories, datas){

    override fun convert(holder: ViewHolder, categoriesBean: GoodsCategoriesBean, position: Int) {
        // The item_goods_categories root must be a TextView, since itemView is cast without a
        // check.
        val tvCategories = (holder.itemView as TextView)
        tvCategories.text = categoriesBean.name
        // Background and colour are set in both branches, so a recycled view never keeps the
        // previous item's styling.
        if (categoriesBean.isChoosed){
            tvCategories.setBackgroundResource(R.drawable.shape_goods_categories_choosed)
            tvCategories.setTextColor(ContextCompat.getColor(tvCategories.context,R.color.themeColor))
        }else{
            tvCategories.setBackgroundResource(R.drawable.shape_goods_categories_unchoose)
            tvCategories.setTextColor(ContextCompat.getColor(tvCategories.context,R.color.colorW3))
        }

    }
}
