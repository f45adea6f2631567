/*
 * Recycler adapter that shows images as square cells, four to a row, and loads each one from its
 * remote url or its local path. Tapping a cell opens a viewer over all the items, starting at the
 * tapped one.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean
import com.ellevan.abcplus.widget.popwindow.TSShowImageListPop
import com.lxj.xpopup.core.ImageViewerPopupView
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.UIUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * isNetImage applies to every item. When true, url is loaded. When false, imgUrl is loaded, or the
 * placeholder is shown if imgUrl is empty.
 */
open class ChooseImageShowAdapter (context:Context,datas: List<ImageBean>,@JvmField val isNetImage:Boolean=false):
    CommonAdapter<ImageBean>(context,R.layout.item_choose_image_show,datas){

    override fun convert(holder: ViewHolder, imageBean: ImageBean, position: Int) {
        // Cell side is the window width minus two large margins and three 10dp gaps, divided by
        // four. For example, with a 1080px window, 30px margins and 30px gaps: (1080 - 60 - 90) /
        // 4 = 232px.
        val screenWith = UIUtils.getWindowWidth(mContext) - mContext.resources.getDimensionPixelSize(R.dimen.spacing_large).times(
            2
        ) - ConvertUtils.dp2px(mContext,10f).times(3)
        holder.convertView.layoutParams.width = screenWith / 4
        holder.convertView.layoutParams.height = screenWith / 4
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        if(isNetImage||!TextUtils.isEmpty(imageBean.imgUrl)) {
            holder.setVisible(R.id.iv_placeholder,View.GONE)
            Glide.with(mContext).load(if(isNetImage)imageBean.url else imageBean.imgUrl).placeholder(R.drawable.shape_default_image).error(
                R.drawable.shape_default_error_image
            ).into(imageView)
        }else{
            imageView.setImageResource(R.drawable.shape_default_image)
            holder.setVisible(R.id.iv_placeholder,View.VISIBLE)
       }

        imageView.setOnClickListener {
            showLargeImage(holder,imageBean,position)
        }
    }
    /**
     * Open so subclasses can replace the tap behaviour. The viewer's source view is reset to the
     * tapped image, so the open and close animation lines up with that cell.
     */
    open fun showLargeImage(holder: ViewHolder,imageBean: ImageBean, position: Int){
        val list = mutableListOf<ImageListPopBean>()
        datas.forEach {
            list += ImageListPopBean(it.url)
        }
        val imageView = holder.getView<ImageView>(R.id.iv_img)
        TSShowImageListPop.showLargeImageList(holder.convertView.context, list, imageView, position
        ){ popupView: ImageViewerPopupView, _ ->
            popupView.updateSrcView(imageView)
        }
    }

}
