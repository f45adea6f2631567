/*
 * Lays out one square cell per photo or video in the goods photo grid and sends its taps to
 * SendGoodsFragment. An item whose imgUrl and url are both empty is drawn as the empty "add" slot.
 * Any other item is loaded through Glide. The adapter keeps no selection state of its own. Each
 * click reads or changes state on the fragment (photoSelector, isPickingCover) or calls its
 * methods for picking, deleting and previewing.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.widget.imageview.FilterImageView
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class PhotoListAdapter(private val gridWidth: Int, private val fragment: SendGoodsFragment, context: Context, datas: ArrayList<ImageBean>) : CommonAdapter<ImageBean>(context, R.layout.item_send_goods_photo_list, datas) {

    override fun convert(holder: ViewHolder, imageBean: ImageBean, position: Int) {
        val convertView = holder.convertView
        // The grid width is split into four square cells. Integer division drops the remainder, so
        // a gridWidth of 1082 gives 270 by 270.
        convertView.layoutParams.width = gridWidth / 4
        convertView.layoutParams.height = gridWidth / 4
        val ll_choose_cover = holder.getView<LinearLayout>(R.id.ll_choose_cover)
        val ivDynamicImg = holder.getView<FilterImageView>(R.id.iv_dynamic_img)
        val iv_dynamic_img_filter = holder.getView<View>(R.id.iv_dynamic_img_filter)
        val ivDelete = holder.getView<View>(cn.goodball.cut.R.id.iv_delete)
        val tvRecord = holder.getTextView(R.id.tv_record)
        // Both URLs empty marks the empty slot: grey frame icon drawn centered, with no GIF tag.
        // Recycled holders can come from either branch, so each branch sets the scale type,
        // background and GIF tag again.
        if (TextUtils.isEmpty(imageBean.imgUrl) && TextUtils.isEmpty(imageBean.url)) {
            iv_dynamic_img_filter.visibility = View.GONE
            ll_choose_cover.visibility = View.GONE
            ivDynamicImg.scaleType = ImageView.ScaleType.CENTER
            ivDynamicImg.setBackgroundResource(R.drawable.shape_bg_corner3_solid_f5f5f5)
            ivDynamicImg.setImageResource(R.mipmap.img_edit_photo_frame)
            ivDynamicImg.setIshowGifTag(false)
        } else {
            var showUrl: String
            if (!imageBean.isVideo) {
                // For a photo, imgUrl wins and url is only the fallback.
                showUrl = if (!TextUtils.isEmpty(imageBean.imgUrl)) imageBean.imgUrl else imageBean.url
                ll_choose_cover.visibility = View.GONE
            } else {
                ll_choose_cover.visibility = View.VISIBLE
                // For a video the cover comes first, then imgUrl, then url. The cover-choosing
                // strip is shown only for videos.
                showUrl = if (TextUtils.isEmpty(imageBean.cover)) {
                    if (!TextUtils.isEmpty(imageBean.imgUrl)) imageBean.imgUrl else imageBean.url
                } else {
                    imageBean.cover
                }
            }
            // override() sizes the decoded image to the cell's width and height, not to the source
            // image.
            Glide.with(mContext)
                    .load(showUrl)
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_error_image)
                    .override(convertView.layoutParams.width, convertView.layoutParams.height)
                    .into(ivDynamicImg)
            ivDynamicImg.setIshowGifTag(ImageUtils.imageIsGif(imageBean.mime))
            ivDynamicImg.scaleType = ImageView.ScaleType.CENTER_CROP
            // Clears the grey background the empty-slot branch may have left on this recycled
            // view.
            ivDynamicImg.setBackgroundResource(R.color.transparent)
        }
        // Uses the same empty test as the slot branch, so the empty slot never shows a delete
        // button.
        ivDelete.visibility = if (TextUtils.isEmpty(imageBean.imgUrl) && TextUtils.isEmpty(imageBean.url)) View.GONE else View.VISIBLE
        // Records SendGoodsFragment's simple name in the static page field before asking the
        // selector for photos. The fragment is then flagged as picking a cover. The !! throws if
        // the fragment has no photoSelector.
        tvRecord.setOnClickListener { v ->
            PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME =
                SendGoodsFragment::class.java.getSimpleName()
            fragment.photoSelector!!.getPhotoListFromSelector(1, null)

            fragment.isPickingCover = true
        }
        // Passes the position captured when this cell was bound.
        ivDelete.setOnClickListener { v ->
            fragment.deletePhoto(position)
        }

        // Hides the keyboard first. An empty slot opens the selector directly if the fragment
        // already holds a video, and shows the media-type popup otherwise. A filled cell is
        // previewed. Exceptions are printed so a tap cannot crash the page.
        ivDynamicImg.setOnClickListener { v ->
            try {
                DeviceUtils.hideSoftKeyboard(mContext, v)
                if (TextUtils.isEmpty(imageBean.imgUrl) && TextUtils.isEmpty(imageBean.url)) {
                    if (fragment.hasVideo()) {
                        fragment.openPhotoSelector()
                    } else {
                        fragment.showMediaTypePopup()
                    }
                } else {
                    fragment.previewPhoto(imageBean, position)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
