/*
 * Binds information items that have no media into a text row and serves as the base for image
 * rows. convert fills the title, pin flag, author avatar and name, comment count and friendly
 * creation time. loadImage is the shared Glide helper that subclasses call for pictures.
 */
package com.ellevan.abcplus.modules.infomation.list.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

open class InfoListItemForText(mIsShowContent: Boolean) : ItemViewDelegate<InfoBean> {

    val mIsShowContent: Boolean

    init {
        this.mIsShowContent = mIsShowContent
    }

    override fun isForViewType(item: InfoBean, position: Int): Boolean {
        // Only items whose medias is null or empty use the plain text layout.
        return item.medias.isNullOrEmpty()
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_info_text
    }
    override fun convert(
        holder: ViewHolder,
        data: InfoBean,
        lastData: InfoBean?,
        position: Int,
        itemCounts: Int
    ) {
        holder.setText(R.id.item_info_title, data.title)
        // The pin flag shows when either the global topped_at or the category_topped_at is set.
        holder.setVisible(
            R.id.iv_info_top_flag,
            if (data.topped_at.isNullOrEmpty() && data.category_topped_at.isNullOrEmpty()) View.GONE else View.VISIBLE
        )
        // The global icon wins whenever topped_at is set, even if the category pin is set too;
        // otherwise the category icon is used.
        holder.setImageResource(R.id.iv_info_top_flag, if (data.topped_at.isNullOrEmpty()) R.mipmap.ico_info_category_pinned else R.mipmap.ico_info_global_pinned)
        ImageUtils.loadUserHead(data.author, holder.getView<UserAvatarView>(cn.goodball.cut.R.id.iv_author_avatar), false)
        holder.setText(R.id.item_info_timeform, data.author?.name)
        // Zero shows a fixed no-comment string; any other count goes through
        // ConvertUtils.numberConvert into the comment format string.
        holder.setText(R.id.item_info_comment, if (data.comments_count == 0) holder.convertView.resources.getString(R.string.no_comment_now)
        else holder.convertView.resources.getString(R.string.comment_num_format, ConvertUtils.numberConvert(data.comments_count)))
        holder.setText(R.id.item_info_time, TimeUtils.getTimeFriendlyNormal(data.created_at))
    }

    /**
     * Loads url as a bitmap with the default shape shown while loading and on error;
     * DiskCacheStrategy.ALL caches both the source and the transformed image.
     */
    fun loadImage(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions()
                        .placeholder(R.drawable.shape_default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.shape_default_image))
                .into(imageView)
    }
}
