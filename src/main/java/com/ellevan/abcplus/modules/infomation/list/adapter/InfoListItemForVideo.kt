/*
 * Binds an information item whose first media entry carries a video. The parent convert draws the
 * shared text parts, and then a 16:9 video frame is drawn. The frame height is computed once per
 * instance and reused for every later row. The cover image is loaded twice, in sequence. A blurred
 * copy becomes the backdrop's background, and only after it arrives is the sharp image loaded into
 * the video image view.
 */
package com.ellevan.abcplus.modules.infomation.list.adapter

import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.base.ViewHolder
import jp.wasabeef.glide.transformations.BlurTransformation

class InfoListItemForVideo(private val showContent: Boolean) : InfoListItemForText(showContent) {
    /**视频item 高度*/
    private var videoHeight: Int = 0
    private var contentWidth: Int = 0

    override fun convert(holder: ViewHolder, data: InfoBean, lastData: InfoBean?, position: Int, itemCounts: Int) {
        super.convert(holder, data, lastData, position, itemCounts)
        // Zero means the height has not been measured yet. Example: a 1080px screen with a 30px
        // spacing gives a content width of 1080 - 60 = 1020.
        if (videoHeight == 0) {
            contentWidth = DeviceUtils.getScreenWidth(holder.convertView.context) - holder.convertView.resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 2
            // The division runs before the multiply, so the remainder is dropped first. A width of
            // 1020 gives 63 * 9 = 567, not 573.
            videoHeight = contentWidth / 16 * 9
        }
        val flVideoContainer = holder.getView<FrameLayout>(R.id.fl_video_container)
        flVideoContainer.layoutParams.height = videoHeight
        // An exception thrown while starting the loads, such as from a missing image, is printed,
        // and the row keeps only its text content.
        try {
            // The first load blurs the image with radius 40 and sampling 6, and caches it on disk.
            Glide.with(holder.convertView.context)
                    .load(data.medias[0].image.url)
                    .apply(RequestOptions
                            .bitmapTransform(BlurTransformation(40, 6)).diskCacheStrategy(
                                    DiskCacheStrategy.ALL)).into(object : CustomViewTarget<ImageView, Drawable>(holder.getImageViwe(R.id.item_info_imag_bg)) {
                        // Clearing and failure are ignored, so the backdrop keeps whatever
                        // background it already had.
                        override fun onResourceCleared(placeholder: Drawable?) {
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            // The blurred drawable is set as the view's background, not its image
                            // source.
                            holder.getImageViwe(R.id.item_info_imag_bg).background = resource
                            // The sharp load starts only after the blurred one succeeds, so a
                            // failed blur also leaves the video image unloaded.
                            Glide.with(holder.convertView.context)
                                    .load(data.medias[0].image.url)
                                    .apply(RequestOptions().diskCacheStrategy(
                                            DiskCacheStrategy.ALL).error(R.drawable.shape_default_error_image))
                                    .into(holder.getImageViwe(R.id.iv_video_image))
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_info_one_video
    }

    override fun isForViewType(item: InfoBean, position: Int): Boolean {
        // This type takes items with one or two media entries whose first entry has a video. Items
        // with three or more entries go to the three-image item.
        return item.medias != null && item.medias.isNotEmpty() && item.medias.size < 3 && item.medias[0].video != null
    }


}
