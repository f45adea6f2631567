/*
 * Binds each QABean to one question row: a participant count on a rank-colored badge, the title,
 * an optional preview of the first answer with an avatar, a thumbnail and a reward badge. convert
 * drives each row. It picks the answer text width from the sizes computed in init and rewrites
 * URLs in the answer into one placeholder. It then builds two-line spanned text with
 * setEllipsizedText and styles the name and placeholder through createLinks. applyContentSpacing
 * runs later, from the text view's max-lines callback, and replaces the bottom padding that
 * convert set. rankStyleEnabled is read only inside convert, so a change affects rows bound after
 * it.
 */
package com.ellevan.abcplus.modules.qa.list

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.qa.detail.QADetailActivity
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.TextRoundSpan
import com.jakewharton.rxbinding.view.RxView
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkMetadata
import com.klinker.android.link_builder.NetUrlHandleBean
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.baseproject.widget.textview.SpanTextViewWithEllipsize
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class QAListAdapter(context: Context, datas: List<QABean>) :
        CommonAdapter<QABean>(context, R.layout.item_qa_adapter, datas) {
    /**
     * Thumbnail edge in pixels, requested as both width and height when the cover URL is resized.
     */
    val imageSize = context.applicationContext.resources.getDimensionPixelOffset(R.dimen.headpic_for_notification_30dp)
    /**
     * Matches a single tab, carriage return or line feed, so replaceAll strips every line break
     * from answer text.
     */
    val newlinePattern = Pattern.compile("\t|\r|\n")
    val contentWidth: Int
    val fullContentWidth: Int
    /**
     * When false, every row gets the grey count badge; when true, the first three positions get
     * red, orange and green.
     */
    private var rankStyleEnabled = true

    init {
        // Text width across the whole row: screen width minus two side spacings and the list's
        // start and end content padding. For example, a 1080 px screen with spacing_mid 30 and
        // paddings of 20 and 20 gives 1080 - 60 - 20 - 20 = 980.
        fullContentWidth = DeviceUtils.getScreenWidth(context) - context.resources.getDimensionPixelOffset(R.dimen.spacing_mid) * 2 - context.resources.getDimensionPixelOffset(R.dimen.qa_topic_list_content_padding_start) - context.resources.getDimensionPixelOffset(R.dimen.qa_topic_list_content_padding_end)
        // Width used when a thumbnail sits beside the text: it also subtracts the 30dp image and
        // one spacing, so in the example 980 becomes 980 - 90 - 30 = 860 with a 90 px image.
        contentWidth = fullContentWidth - context.resources.getDimensionPixelOffset(R.dimen.headpic_for_notification_30dp) - context.resources.getDimensionPixelOffset(R.dimen.spacing_mid)
    }

    override fun convert(holder: ViewHolder, data: QABean, position: Int) {
        // The spacer under the row is hidden only at the adapter's last position; INVISIBLE keeps
        // its space but draws nothing.
        holder.getView<View>(R.id.v_bottom_spacing).visibility = if (position == itemCount - 1) View.INVISIBLE else View.VISIBLE
        val imageContainer: FrameLayout = holder.getView(R.id.fl_image_contaienr)
        val itemContainer: RelativeLayout = holder.getView(R.id.rl_item_contaner)
        val contentContainer: LinearLayout = holder.getView(R.id.ll_containerContent)
        val tvParticipatCount: TextView = holder.getView(R.id.tv_participat_count)
        val titleTv: TextView = holder.getView(cn.goodball.cut.R.id.tv_title)
        val contentTv: SpanTextViewWithEllipsize = holder.getView(cn.goodball.cut.R.id.tv_content)
        val imageIv: ImageView = holder.getView(R.id.iv_image)
        val imageIndicator: ImageView = holder.getView(R.id.iv_video_icon)
        val userAvatar: UserAvatarView = holder.getView(R.id.iv_head_icon)

        // 参与人数
        tvParticipatCount.setText(ConvertUtils.numberConvert(data.comments_count))
        // Badge color follows the row's position, not the size of the count, so it reflects list
        // order.
        if (!rankStyleEnabled) {
            tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_grey)
        } else when (position) {
            0 -> tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_red)
            1 -> tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_orange)
            2 -> tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_green)
            else -> tvParticipatCount.setBackgroundResource(R.mipmap.img_bg_grey)
        }
        // 问题
        titleTv.text = data.title
        // 回答
        val answerAvaliable = data.first_answer?.userInfoBean != null
        val videoAvaliable = data.first_answer?.video != null
        // A video alone counts as images being available, so a video cover shows even when the
        // image list is null or empty.
        val imagesAvaliable = videoAvaliable || (data.first_answer?.images != null && data.first_answer!!.images.isNotEmpty())
        // An answer counts as present only when it has a user, which also implies first_answer is
        // non-null for every !! in this branch.
        if (answerAvaliable) {
            itemContainer.setPadding(itemContainer.paddingStart,
                    itemContainer.paddingTop, itemContainer.paddingEnd,
                    holder.convertView.resources.getDimensionPixelOffset(R.dimen.spacing_mid))
            contentContainer.visibility = View.VISIBLE
            // 回答有图片，内容展示区域缩小
            contentTv.futureTextViewWidth = if (imagesAvaliable) contentWidth else fullContentWidth
            // Width and extraNums are set before the text is assigned, so the view measures
            // against the narrower width when a thumbnail takes space: 6 with images, 10 without.
            contentTv.extraNums = if (imagesAvaliable) 6 else 10
            // The listener reports whether the text reached its line limit, and
            // applyContentSpacing then resets the margin and bottom padding.
            contentTv.setHasMaxLinesListener { hasMaxLines -> applyContentSpacing(contentContainer, holder, itemContainer, hasMaxLines) }
            contentTv.visibility = View.VISIBLE
            // throttleFirst lets only the first tap in each one-second window through, so rapid
            // taps open the detail screen once.
            RxView.clicks(contentTv)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        QADetailActivity.startById(contentTv.context, data.id.toInt())
                    }

            userAvatar.visibility = View.VISIBLE

            ImageUtils.loadCircleUserHeadPic(data.first_answer?.userInfoBean, userAvatar, false)

            // Empty answer text falls back to the video placeholder string first, then the image
            // placeholder, and otherwise stays empty.
            var content = data.first_answer!!.feed_content
            if (TextUtils.isEmpty(content)) {
                if (videoAvaliable) {
                    content = contentTv.resources.getString(R.string.video_list_null_content)
                } else if (imagesAvaliable) {
                    content = contentTv.resources.getString(R.string.image_list_null_content)
                } else {
                    content = ""
                }
            }
            // 将网址替换为统一的链接文字，并去掉换行和多余空格
            if (content.contains("http") || content.contains("https")) {
                content = content.replace("<{0,1}((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[#a-zA-Z0-9\\&%_\\./-~-]*)?>{0,1}".toRegex(), Link.DEFAULT_NET_SITE)
                content = newlinePattern.matcher(content).replaceAll("")
                // Collapses each run of spaces into one.
                content = content.replace(" +".toRegex(), " ")
            }
            // The user name is prefixed with a full-width colon; createLinks later styles that
            // name inside this same string.
            var answerText = "${data.first_answer?.userInfoBean?.name}：$content"

            val headpic_for_notification_16dp =
                    context.resources.getDimensionPixelOffset(R.dimen.headpic_for_notification_16dp)

            // The 16dp offset goes to setEllipsizedText, which adds 10 px before passing it to
            // TextRoundSpan.
            setEllipsizedText(contentTv, headpic_for_notification_16dp, answerText)

            // Links are matched against answerText, but the URL link keeps the unreplaced
            // feed_content in its metadata, so the real URLs remain reachable after the
            // placeholder swap.
            ConvertUtils.stringLinkConvert(contentTv,
                    createLinks(data.first_answer!!.userInfoBean, data.first_answer!!.feed_content, answerText), false)
        } else {
            // With no answer, the row uses qa_topic_item_padingtop as bottom padding. The preview
            // container is GONE, while the text and avatar are only INVISIBLE.
            itemContainer.setPadding(itemContainer.paddingStart,
                    itemContainer.paddingTop, itemContainer.paddingEnd,
                    holder.convertView.resources.getDimensionPixelOffset(R.dimen.qa_topic_item_padingtop))
            contentContainer.visibility = View.GONE
            contentTv.visibility = View.INVISIBLE
            userAvatar.visibility = View.INVISIBLE
        }
        imageContainer.visibility = if (imagesAvaliable) View.VISIBLE else View.GONE
        imageIndicator.visibility = if (videoAvaliable) View.VISIBLE else View.GONE
        if (imagesAvaliable) {
            // A video cover takes priority over the first image; the chosen URL is resized to
            // imageSize on both sides before loading.
            val cover = if (videoAvaliable) {
                data.first_answer!!.video.cover
            } else data.first_answer!!.images[0]
            ImageUtils.loadImageDefault(imageIv, ImageUtils.getImageResizeUrl(cover, imageSize, imageSize, 100))
        }

        // The reward block shows only for a positive offer, and the offer is truncated to Int
        // before formatting.
        if (data.offer > 0) {
            holder.setVisible(R.id.ll_reward, View.VISIBLE)
            holder.setText(R.id.tv_reward, ConvertUtils.numberConvert(data.offer.toInt()))
        } else {
            holder.setVisible(R.id.ll_reward, View.GONE)
        }
    }

    /**
     * Only convert reads this, so rows already on screen keep their badge color until they are
     * rebound.
     */
    fun setRankStyleEnabled(enabled: Boolean) {
        rankStyleEnabled = enabled
    }

    fun isRankStyleEnabled(): Boolean {
        return rankStyleEnabled
    }

    /**
     * A text at its line limit gets qa_list_content_margin_top above it and spacing_mid as the
     * row's bottom padding. Otherwise it gets spacing_small_3dp and spacing_mid_small_9dp. This
     * padding overwrites the one convert applied.
     */
    private fun applyContentSpacing(contentContainer: LinearLayout, holder: ViewHolder, itemContainer: RelativeLayout, hasMaxLines: Boolean) {
        (contentContainer.layoutParams as RelativeLayout.LayoutParams).apply {
            setMargins(0, holder.convertView.resources.getDimensionPixelOffset(if (hasMaxLines) R.dimen.qa_list_content_margin_top else R.dimen.spacing_small_3dp), 0, 0)
        }
        itemContainer.setPadding(itemContainer.paddingLeft, itemContainer.paddingTop, itemContainer.paddingRight,
                holder.convertView.resources.getDimensionPixelOffset(if (hasMaxLines) R.dimen.spacing_mid else R.dimen.spacing_mid_small_9dp))

    }

    /**
     * The bold, non-underlined name link always comes first. A URL link is added only when the
     * real content is non-empty and the display text contains DEFAULT_NET_SITE, so the result
     * holds one or two links.
     */
    private fun createLinks(userInfoBean: UserInfoBean, realContentText: String?, replacedContentText: String): List<Link> {
        var links: MutableList<Link> = ArrayList<Link>()
        links.add(Link(userInfoBean.name)
                .setTextColor(ContextCompat.getColor(mContext, R.color.colorW1))
                .setBold(true) //设置文字粗体
                .setUnderlined(false)) //设置文字无下滑线
        if (TextUtils.isEmpty(realContentText)) {
            return links
        }
        if (replacedContentText.contains(Link.DEFAULT_NET_SITE)) {
            // The placeholder link carries the unreplaced content and the NET_SITE span type in
            // its metadata.
            var netSiteLink = Link(Link.DEFAULT_NET_SITE) //网址
                    .setTextColor(ContextCompat.getColor(mContext, R.color.themeColor)) //网址文字颜色
                    .setLinkMetadata(LinkMetadata.builder()
                            .putSerializableObj("cydatra.common.metadata.content", NetUrlHandleBean(realContentText!!))
                            .putSerializableObj("cydatra.common.metadata.type", LinkMetadata.SpanType.NET_SITE)
                            .build())
                    .setOnClickListener(this::openLinkUrl) //网址文字可点击，并点击事件
                    .setOnLongClickListener(this::onLinkLongClick) //网址文字可长按，并长按事件
                    .setUnderlined(false) //设置文字无下滑线
            links.add(netSiteLink)
        }
        return links
    }

    /**
     * Opens the clicked text in the in-app web screen; linkMetadata is not read.
     */
    private fun openLinkUrl(clickedText: String, linkMetadata: LinkMetadata?) {
        CustomWEBActivity.openUrl(mContext, clickedText)
    }


    private fun onLinkLongClick(clickedText: String, linkMetadata: LinkMetadata?) {
    }

    /**
     * Opens the given user's personal center from the adapter's context.
     */
    private fun openUserProfile(userInfoBean: UserInfoBean) {
        PersonalCenterFragment.openPersonalCenter(mContext, userInfoBean)
    }

    /**
     * Switches the view to a software layer, wraps the text in a TextRoundSpan built from 1 and w
     * + 10, and limits it to two lines with an end ellipsis. The span runs from index 0 up to
     * length - 1, exclusive, so the final character lies outside it; for "Ann：hi" it covers
     * "Ann：h".
     */
    fun setEllipsizedText(mTextView: TextView, w: Int, plainText: String) {
        mTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val textRoundSpan = TextRoundSpan(1, w + 10)
        val spannableString = SpannableString(plainText)
        spannableString.setSpan(textRoundSpan, 0, plainText.length - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        mTextView.maxLines = 2
        mTextView.ellipsize = TextUtils.TruncateAt.END
        mTextView.text = spannableString
    }
}
