/*
 * Binds goods categories to horizontal items, showing each name on a circular background that is
 * theme-coloured when isChoosed is true and the unchosen style otherwise.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.content.Context
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class CategoriesAdapter(context: Context, datas: List<GoodsCategoriesBean>) : CommonAdapter<GoodsCategoriesBean>(context, R.layout.item_goods_categories_horize, datas){

    override fun convert(holder: ViewHolder, categoriesBean: GoodsCategoriesBean, position: Int) {
        // The item layout's root view must be a TextView, because itemView is cast directly.
        val tvCategories = (holder.itemView as TextView)
        tvCategories.text = categoriesBean.name
        if (categoriesBean.isChoosed){
            tvCategories.setBackgroundResource(R.drawable.shape_bg_circle_theme)
        }else{
            tvCategories.setBackgroundResource(R.drawable.shape_goods_categories_unchoose_circle)
        }
    }
}
