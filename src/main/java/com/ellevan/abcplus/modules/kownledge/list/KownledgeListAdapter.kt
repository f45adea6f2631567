/*
 * Binds each knowledge item into a card of a two-column grid. The card width is worked out once,
 * from the screen width and the spacing dimension. For each bound row, the card gets its title,
 * subtitle, joined count, price or free label, a cover image sized to the card, and a top flag. An
 * item with status 0 is shown as not published: the price block and the joined count are hidden.
 */
package com.ellevan.abcplus.modules.kownledge.list

import android.content.Context
import android.view.View
import android.widget.TextView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.list.GoodsListAdapter
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.visibleIf
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class KownledgeListAdapter(
    context: Context, datas: List<KownledgeBean>
) : CommonAdapter<KownledgeBean>(context, R.layout.item_kownledge_list, datas) {
    /**
     * Card width in pixels, shared by every row, and also used as the cover's requested size and
     * height.
     */
    private val itemWidth: Int

    init {
        val spacing = context.resources.getDimensionPixelOffset(R.dimen.spacing_mid)
        val screenWidth = DeviceUtils.getScreenWidth(context)
        // Three spacings are taken out and the rest is split between two columns, e.g. a 1080px
        // screen with 30px spacing gives (1080 - 90) / 2 = 495.
        itemWidth = (screenWidth - spacing * 3) / 2
    }

    override fun convert(holder: ViewHolder, data: KownledgeBean, position: Int) {
        holder.getTextView(R.id.tv_kown_title).setText(data.title)
        holder.getTextView(R.id.tv_kown_sub_title).setText(data.subtitle)
        holder.getTextView(R.id.tv_kown_join)
            .setText(String.format(context.getString(R.string.kown_joined_number), data.orders_count))
        // The three visibility calls are set together on every bind because views are recycled, so
        // a published row must undo a previous unpublished row's state.
        holder.setVisible(R.id.rl_gold, if (data.status == 0) View.GONE else View.VISIBLE)
        holder.setVisible(R.id.txt_not_pub, if (data.status == 0) View.VISIBLE else View.GONE)
        holder.setVisible(R.id.tv_kown_join, if (data.status == 0) View.GONE else View.VISIBLE)
        // A positive score shows the number with the gold name; otherwise the number is made
        // INVISIBLE, so it keeps its space, and the name label shows the free string instead.
        if (data.score > 0) {
            holder.setVisible(R.id.tv_kown_gold, View.VISIBLE)
            holder.setVisible(R.id.tv_kown_gold_name, View.VISIBLE)
            holder.setText(R.id.tv_kown_gold, data.score.toString())
            holder.setText(
                R.id.tv_kown_gold_name,
                SystemRepository.getGoldName(mContext!!.applicationContext)
            )
        } else {
            holder.setVisible(R.id.tv_kown_gold, View.INVISIBLE)
            holder.setVisible(R.id.tv_kown_gold_name, View.VISIBLE)
            holder.setText(R.id.tv_kown_gold_name, mContext.resources.getString(R.string.free))
        }
        // The image is requested at card width by half card width, the same size the ImageView is
        // given below, e.g. 495 by 247.
        val img = ImageUtils.getImageResizeUrl(
            data.cover, itemWidth,
            itemWidth / 2, 100
        )
        ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_kown_pic), img)
        // The height is reassigned on each bind, which keeps recycled cards at half the card
        // width.
        val imgPicLayout = holder.getImageViwe(R.id.iv_kown_pic).layoutParams
        imgPicLayout.height = itemWidth / 2
        val rootLayout = holder.getView<View>(R.id.fl_kown_coantner).layoutParams
        rootLayout.width = itemWidth
        holder.getTextView(R.id.tv_top_flag).apply {
            // The flag text depends on whether topped_at and category_topped_at are non-empty, and
            // the view is hidden when the built text is empty.
            text = GoodsListAdapter.buildTopFlag(context, !data.topped_at.isNullOrEmpty(), !data.category_topped_at.isNullOrEmpty())
            visibleIf(text.isNullOrEmpty().not())
        }
    }
}
