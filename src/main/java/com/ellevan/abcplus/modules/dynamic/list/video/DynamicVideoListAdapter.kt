/*
 * Binds one feed item with a video cover into a cell of a two-column list. It sizes the cover from
 * the screen width and the cover's stored dimensions, then fills the related-content label, text,
 * author, like count and like icon, and attaches throttled click streams. Like taps flip the icon
 * and count on screen and pass the item to an OnLikeClickLisenler. That listener must be set
 * through setLikeListener or the field before taps do anything. The label chosen in convert and
 * the page opened in openSourceDetail follow the same priority order, so the two chains must be
 * changed together.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailActivity
import com.ellevan.abcplus.modules.circle.detail.CircleDetailActivity
import com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailActivity
import com.ellevan.abcplus.modules.infomation.detail.InfoDetailActivity
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.IITSListView
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.common.utils.ColorPhrase
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.base.IItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

open class DynamicVideoListAdapter : IItemViewDelegate<DynamicDetailBean> {
    /**
     * Exposed as a plain field for Java callers; while it is null, like taps are ignored.
     */
    @JvmField
    var mOnLikeClickLisenler: OnLikeClickLisenler? = null

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_flex_video_list
    }

    /**
     * Returns true for every item and position, so this delegate accepts any row it is asked
     * about.
     */
    override fun isForViewType(item: DynamicDetailBean?, position: Int): Boolean {
        return true
    }

    override fun convert(holder: ViewHolder, dynamicBean: DynamicDetailBean, lastT: DynamicDetailBean?, position: Int, itemCounts: Int) {

        // Available width is the screen width minus three spacing_mid offsets; the next line
        // halves it to get each cell's width in pixels.
        val screenWidth = DeviceUtils.getScreenWidth(holder.convertView.context) - holder.convertView.context.resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 3
        val realWidth = screenWidth / 2
        // 暂时使用默认的宽高
        val oldWidth = if (dynamicBean.video.cover.dimension.width == 0) 400 else dynamicBean.video.cover.dimension.width
        val oldHeight = if (dynamicBean.video.cover.dimension.height == 0) 300 else dynamicBean.video.cover.dimension.height
        // Integer math multiplies before dividing to keep precision; for example, realWidth 500
        // with the 400x300 fallback gives 300*500/400 = 375.
        var realHeight = oldHeight * realWidth / oldWidth

        val imageView = holder.getImageViwe(R.id.iv_tag_head)
        // Covers taller than 4:3 (height over width) are capped and cropped. For example, a
        // 300x900 cover at width 500 gives 1500, ratio 3, so height becomes 4*500/3 = 666 with
        // CENTER_CROP. A height of 375 gives ratio 0.75, so it stays and is stretched with FIT_XY.
        if (realHeight.toFloat() / realWidth > 4.0 / 3) {
            realHeight = 4 * realWidth / 3
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }

        val containerLayoutParams = holder.getView<View>(R.id.ll_flex_video_item_container).layoutParams
        containerLayoutParams.width = realWidth
        imageView.layoutParams.width = realWidth
        imageView.layoutParams.height = realHeight
        // The layout params are edited in place, so requestLayout asks for a new layout pass with
        // the new size.
        imageView.requestLayout()

        // 关联内容
        if (dynamicBean.getQATopicListBean() != null) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.qATopicListBean.getTitle()))
        } else if (dynamicBean.qaBean != null) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.qaBean.getTitle()))
        } else if (null != dynamicBean.getTopics() && !dynamicBean.getTopics().isEmpty()) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.getTopics().get(0).getName()))
        } else if (("mall_commodities" == dynamicBean.getRepostable_type()) && null != dynamicBean.getCommodity()) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.getCommodity().getTitle()))

        } else if (("knowledge" == dynamicBean.getRepostable_type()) && null != dynamicBean.getKnowledge()) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.getKnowledge().getTitle()))

        } else if (("infos" == dynamicBean.getRepostable_type()) && null != dynamicBean.getInfoBean()) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.getInfoBean().getTitle()))

        } else if (("events" == dynamicBean.getRepostable_type()) && null != dynamicBean.getActivitiesBean()) {
            holder.setVisible(R.id.tv_video_from, View.VISIBLE)
            holder.setText(R.id.tv_video_from, formatFromText(holder, dynamicBean.getActivitiesBean().getTitle()))

        } else {
            holder.setVisible(R.id.tv_video_from, View.GONE)
        }

        // 文本
        if (dynamicBean.friendlyContent.isNullOrEmpty()) {
            holder.setVisible(R.id.tv_video_des, View.GONE)
        } else {
            holder.setVisible(R.id.tv_video_des, View.VISIBLE)
        }
        // The text is set even when the view is hidden, so a recycled cell never keeps the
        // previous item's text.
        holder.setText(R.id.tv_video_des, dynamicBean.friendlyContent)

        // 头像
        val userHead = holder.getView<UserAvatarView>(R.id.iv_user_head)
        ImageUtils.loadCircleUserHeadPic(dynamicBean.getUserInfoBean(), userHead)
        holder.setText(cn.goodball.cut.R.id.tv_user_name, dynamicBean.userInfoBean.getName())

        // 点赞数显示
        if (dynamicBean.feed_digg_count == 0) {
            // A zero like count shows the placeholder string instead of a number.
            holder.setText(R.id.tv_video_like_num, holder.convertView.resources.getString(R.string.digg_emty_str))
        } else {
            holder.setText(R.id.tv_video_like_num, ConvertUtils.numberConvert(dynamicBean.feed_digg_count))
        }
        holder.setTextColor(R.id.tv_video_like_num, ContextCompat.getColor(holder.convertView.context, if (dynamicBean.has_digg) R.color.feed_liked else R.color.normal_for_disable_button_text))
        holder.getView<ImageView>(R.id.iv_video_like).setImageResource(if (dynamicBean.isHas_digg) R.mipmap.ico_momentslist_zan_on else R.mipmap.ico_momentslist_zan_gray)

        val url = ImageUtils.getImageResizeUrl(dynamicBean.video.cover, realWidth, realHeight, 100)
        // The resize URL and Glide's override both use the computed box, so the decoded bitmap
        // matches the view size; the loading image also serves as the error image.
        Glide.with(holder.convertView.context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(realWidth, realHeight)
                .placeholder(R.mipmap.img_bg_video_loading)
                .error(R.mipmap.img_bg_video_loading)
                .into(imageView)

        // 点赞事件
        RxView.clicks(holder.getView(R.id.ll_flex_video_like))
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .subscribe({ onLikeButtonClicked(dynamicBean, position, holder, it) }) { throwable -> logLikeError(throwable) }

        // 点击头像和昵称
        bindUserClick(holder.getView(R.id.iv_user_head), dynamicBean)
        // The avatar and the name each get their own one-second throttled stream that opens the
        // author's personal center.
        bindUserClick(holder.getView(cn.goodball.cut.R.id.tv_user_name), dynamicBean)

        // 点击来源
        RxView.clicks(holder.getView(R.id.tv_video_from))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({ openSourceDetail(dynamicBean, holder, it) }) { throwable -> logSourceClickError(throwable) }
    }


    /**
     * With no payload the cell is fully rebound; with REFRESH_LIKE only the like tap stream is
     * attached again; any other payload leaves the cell as it is. A NullPointerException from
     * missing bean fields is printed rather than thrown, so one bad item does not crash the list.
     */
    override fun convert(holder: ViewHolder, dynamicBean: DynamicDetailBean, lastT: DynamicDetailBean?, position: Int, itemCounts: Int, payloads: List<Any>) {
        try {
            if (payloads.isEmpty()) {
                convert(holder, dynamicBean, lastT, position, itemCounts)
            } else if (payloads.contains(IITSListView.REFRESH_LIKE)) {
                // 点赞事件
                RxView.clicks(holder.getView(R.id.ll_flex_video_like))
                        .throttleFirst(1500, TimeUnit.MILLISECONDS)
                        .subscribe({ onRefreshLikeButtonClicked(dynamicBean, position, holder, it) }) { throwable -> logRefreshLikeError(throwable) }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * Puts the title in angle brackets after the localized "from" string. ColorPhrase uses "<>" as
     * separators, so the title gets themeColor and the prefix gets colorW3. For example, title
     * "Cats" yields the from-string followed by " <Cats>".
     */
    fun formatFromText(holder: ViewHolder, text: String): CharSequence {
        val pattern = holder.convertView.context.getString(R.string.from) + " <" +
                text + ">"
        return ColorPhrase.from(pattern)
                .withSeparator("<>")
                .innerColor(ContextCompat.getColor(holder.convertView.context, R.color.themeColor))
                .outerColor(ContextCompat.getColor(holder.convertView.context, R.color.colorW3))
                .format()
    }

    /**
     * Open so subclasses can override it; the default false lets toggleLike continue.
     */
    open fun canToggleLike(): Boolean {
        return false
    }

    /**
     * Updates only the views, based on the current has_digg, and leaves the bean unchanged. A
     * liked item with count 1 shows the empty placeholder; an unliked item with count 4 shows 5;
     * icon and color switch to the opposite state. The listener then gets the icon view, position
     * and unchanged bean, so it must read has_digg to know the old state.
     */
    private fun toggleLike(data: DynamicDetailBean, position: Int, viewHolder: ViewHolder) {
        if (canToggleLike()) return
        // Items with no id or with id 0 are not toggled.
        if (data.id == null || 0L == data.id) return

        val digg = viewHolder.getView<ImageView>(R.id.iv_video_like)
        if (data.has_digg) {

            viewHolder.setText(R.id.tv_video_like_num, if (data.feed_digg_count - 1 == 0) viewHolder.convertView.resources.getString(R.string.digg_emty_str) else ConvertUtils.numberConvert(data.feed_digg_count - 1))

        } else {
            viewHolder.setText(R.id.tv_video_like_num, ConvertUtils.numberConvert(data.feed_digg_count + 1))
        }

        digg.setImageResource(if (data.has_digg) R.mipmap.ico_momentslist_zan_gray else R.mipmap.ico_momentslist_zan_on)
        viewHolder.setTextColor(R.id.tv_video_like_num, ContextCompat.getColor(viewHolder.convertView.context, if (data.has_digg) R.color.normal_for_disable_button_text else R.color.feed_liked))

        mOnLikeClickLisenler?.onLikeClicked(digg, position, data)
    }

    /**
     * Setting the listener is what enables like taps; without it both click handlers return early.
     */
    fun setLikeListener(likeListener: OnLikeClickLisenler) {
        mOnLikeClickLisenler = likeListener
    }

    /**
     * Called after the cell already shows the flipped state.
     */
    interface OnLikeClickLisenler {
        fun onLikeClicked(view: ImageView, position: Int, data: DynamicDetailBean)
    }


    /**
     * Bound in convert with a 1.5 s throttleFirst, so taps after the first within that window are
     * dropped.
     */
    private fun onLikeButtonClicked(data: DynamicDetailBean, position: Int, holder: ViewHolder, aVoid: Void?) {
        if (mOnLikeClickLisenler != null) {
            toggleLike(data, position, holder)
        }
    }

    /**
     * An error ends an RxJava click stream, so the like view stops reacting until convert
     * subscribes again.
     */
    private fun logLikeError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * Same handling as onLikeButtonClicked, reached through the REFRESH_LIKE payload path.
     */
    private fun onRefreshLikeButtonClicked(data: DynamicDetailBean, position: Int, holder: ViewHolder, aVoid: Void?) {
        if (mOnLikeClickLisenler != null) {
            toggleLike(data, position, holder)
        }
    }

    private fun logRefreshLikeError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * 点击跳转个人中心
     */
    private fun bindUserClick(view: View, data: DynamicDetailBean) {
        // Only the first tap per second passes; each call adds a new subscription to the view.
        RxView.clicks(view)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({ openUserCenter(view, data, it) }) { throwable -> logUserClickError(throwable) }
    }

    private fun openUserCenter(view: View, data: DynamicDetailBean, aVoid: Void?) {
        // Opens the personal center for the item's author, using the tapped view's context.
        PersonalCenterFragment.startPersonalCenter(view.context, data.getUserInfoBean())
    }

    private fun logUserClickError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    /**
     * 打开来源
     */
    private fun openSourceDetail(data: DynamicDetailBean, holder: ViewHolder, aVoid: Void?) {
        // Checks sources in the same order as the label chain in convert; when nothing matches,
        // the tap does nothing, matching the hidden label.
        if (data.getQATopicListBean() != null) {
            QATopicDetailActivity.startQATopicDetailActivity(holder.convertView.context, data.getQATopicListBean())
        } else if (data.qaBean != null) {
            QADetailActivity.startById(holder.convertView.context, data.qaBean.getId().toInt())
        } else if (null != data.topics && !data.topics.isEmpty()) {
            // Uses only the first topic, as the label does.
            CircleDetailActivity.startDetail(holder.convertView.context, data.topics.get(0).getId())
        } else if (("mall_commodities" == data.getRepostable_type()) && null != data.commodity) {
            GoodsDetailActivity.startGoodsDetailActivity(holder.convertView.context, data.commodity)

        } else if (("knowledge" == data.getRepostable_type()) && null != data.getKnowledge()) {
            KownledgeDetailActivity.start(holder.convertView.context, data.getKnowledge())

        } else if (("infos" == data.getRepostable_type()) && null != data.getInfoBean()) {
            InfoDetailActivity.startInfoDetail(holder.convertView.context, data.getInfoBean())

        } else if (("events" == data.getRepostable_type()) && null != data.getActivitiesBean()) {
            ActivitiesDetailActivity.startActivitiesDetailActivity(holder.convertView.context, data.getActivitiesBean())

        }
    }

    /**
     * The error is only printed; the source click stream ends after it.
     */
    private fun logSourceClickError(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
