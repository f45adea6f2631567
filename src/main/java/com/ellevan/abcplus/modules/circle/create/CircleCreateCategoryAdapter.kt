/*
 * Binds each circle category to a single TextView row of a recycler list. Chosen categories get
 * the chosen background and the theme colour, and others get the unchosen background and the
 * content colour. The item layout's root view must be a TextView for the cast to work. Both
 * branches set the background and the colour, so a recycled row never keeps the previous item's
 * styling.
 */
package com.ellevan.abcplus.modules.circle.create

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.CircleCategoryBean
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class CircleCreateCategoryAdapter(context: Context, datas: List<CircleCategoryBean>) :
    CommonAdapter<CircleCategoryBean>(context, R.layout.item_creat_circle_category, datas) {
    override fun convert(holder: ViewHolder, categoriesBean: CircleCategoryBean, position: Int) {
        val tvText: TextView = holder.itemView as TextView
        tvText.setText(categoriesBean.name)
        if (categoriesBean.isChoosed()) {
            tvText.setBackgroundResource(R.drawable.shap_circle_categories_choosed)
            tvText.setTextColor(ContextCompat.getColor(tvText.context, R.color.themeColor))
        } else {
            tvText.setBackgroundResource(R.drawable.shap_circle_categories_unchoose)
            tvText.setTextColor(
                ContextCompat
                    .getColor(tvText.context, R.color.important_for_content)
            )
        }
    }
}
