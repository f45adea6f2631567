/*
 * Binds each purchased order to a grid cell, showing its title, a reading-progress line and its
 * cover image.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import android.content.Context
import android.text.TextUtils

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.utils.ImageUtils
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class KownledgeBuyedAdapter(context: Context, datas: List<KownledgeOrderBean>) : CommonAdapter<KownledgeOrderBean>(context, R.layout.item_kown_buyed_list, datas) {
    private var itemWidth: Int
    override fun convert(holder: ViewHolder, data: KownledgeOrderBean, position: Int) {

        holder.getTextView(R.id.tv_kown_title).text = data.knowledge.title
        // With no last-read chapter the cell shows the start-reading text; otherwise the chapter's
        // sequence number is formatted into the last-learned string.
        if (data.last_read_chapter == null) {
            holder.getTextView(R.id.tv_kown_learned).text = context.getString(R.string.start_readding)
        } else {
            holder.getTextView(R.id.tv_kown_learned).text = String.format(context.getString(R.string.last_learn_chapter), data.last_read_chapter.sequence)
        }
        // A null or empty cover URL is replaced by an empty string before it reaches the image
        // loader.
        ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_kown_pic), if (TextUtils.isEmpty(data.knowledge.cover.url)) "" else data.knowledge.cover.url)
    }

    companion object {
        private const val IMAGE_RATIO = 0.6
    }

    init {
        // The screen width minus three medium spacings is halved for two columns; for example,
        // 1080 px with 30 px spacing gives (1080 - 90) / 2 = 495.
        itemWidth = (DeviceUtils.getScreenWidth(context) - context.resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 3) / 2
    }
}
