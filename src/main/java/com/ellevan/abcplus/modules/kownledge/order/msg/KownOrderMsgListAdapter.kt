/*
 * Binds knowledge order beans into swipeable item_order_msg rows. Each row is a SwipeLayout whose
 * open state is tracked by swipeItemManager, a SwipeItemRecyclerMangerImpl. convert fills the
 * time, the cover, the other party's avatar and name, the price, the title, the option, a one-line
 * collapsible remark, the address and phone, and an optional comment button. Throttled RxView taps
 * go to the handle* methods, which either forward the row position to the listeners set by
 * setSwipeItemClickListener and setCommentClickListener or start activities. convert reads
 * needShowComment each time it binds a row, so rows already bound keep the old button state until
 * they are bound again.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.implments.SwipeItemMangerImpl
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl
import com.daimajia.swipe.interfaces.SwipeAdapterInterface
import com.daimajia.swipe.interfaces.SwipeItemMangerInterface
import com.daimajia.swipe.util.Attributes
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.home.message.OnSwipeItemClickListener
import com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailActivity
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit

/**
 * The item_order_msg layout and datas are handed to CommonAdapter, which calls convert once for
 * each row it binds.
 */
class KownOrderMsgListAdapter(context: Context, datas: List<KownledgeOrderBean>) :
    CommonAdapter<KownledgeOrderBean>(context, R.layout.item_order_msg, datas), SwipeAdapterInterface, SwipeItemMangerInterface {

    /**
     * Both listeners are called through ?., so taps do nothing until a setter supplies a listener.
     */
    private var swipeItemClickListener: OnSwipeItemClickListener ? = null
    private var commentClickListener: OnCommentBtClickLisener ? = null

    /**
     * 是否需要展示评论 我的需要
     */
    private var needShowComment = false

    /**
     * Records which positions are open; convert binds each row view to its position here.
     */
    private var swipeItemManager: SwipeItemMangerImpl = SwipeItemRecyclerMangerImpl(this)

    /**
     * One shared listener instance for all rows, so convert can remove it by identity before
     * adding it again.
     */
    private val rowSwipeListener = object : SimpleSwipeListener() {
        override fun onStartOpen(layout: SwipeLayout?) {
        }
    }

    override fun convert(holder: ViewHolder, data: KownledgeOrderBean, position: Int) {
        // data.user must be non-null or this throws. When the current user is the order's user,
        // the row shows the author; otherwise it shows the user. For example, if the current id
        // equals user.user_id, the author's head and name are shown.
        val isMySelf = data.user!!.user_id == AppApplication.getCurrentUserId()
        val swipeLayout: SwipeLayout = holder.getView(R.id.swipe)
        swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
        // Views are recycled, so removing the listener before adding it keeps a reused row from
        // holding the listener twice.
        swipeLayout.removeSwipeListener(rowSwipeListener)
        swipeLayout.addSwipeListener(rowSwipeListener)
        // Links the recycled view to its current position so the open or closed state follows the
        // position, not the view.
        swipeItemManager.bind(holder.convertView, position)
        // 订单时间
        holder.setText(R.id.tv_time, TimeUtils.getTimeFriendlyForDetail(data.created_at))
        // 知识封面
        try {
            // Any exception while loading the cover is printed and swallowed, so the rest of the
            // row still binds.
            ImageUtils.loadImageDefault(
                holder.getImageViwe(R.id.iv_goods_pic),
                data.knowledge.cover.url
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 发布者信息
        if (isMySelf) {
            ImageUtils.loadUserHead(
                data.author!!,
                holder.getView<View>(R.id.iv_headpic) as UserAvatarView,
                false
            )
            holder.setText(R.id.tv_name, data.author!!.name)
        } else {
            ImageUtils.loadUserHead(
                data.user!!,
                holder.getView<View>(R.id.iv_headpic) as UserAvatarView,
                false
            )
            holder.setText(R.id.tv_name, data.user!!.name)
        }
        val v = holder.convertView
        // total_score is converted to Long and shown with the gold name from SystemRepository;
        // both colour arguments are the same resource.
        holder.setText(R.id.tv_price, ShopUtils.convertDisplayPriceWithColorForOrder(v.context, data.total_score.toLong(), SystemRepository.getGoldName(context!!.applicationContext), R.color.important_for_content, R.color.important_for_content))
        // 商品名称
        holder.setText(R.id.tv_goods_name, data.knowledge.title)
        // 商品数量
        holder.setText(R.id.tv_goods_num, "x 1")
        // 商品规格
        if (data.commodity_option.isNullOrEmpty()) {
            // A null or empty option hides the view; otherwise it is set and shown again, because
            // a recycled row may have hidden it.
            holder.setVisible(R.id.tv_goods_option, View.GONE)
        } else {
            holder.setText(R.id.tv_goods_option, data.commodity_option)
            holder.setVisible(R.id.tv_goods_option, View.VISIBLE)
        }

        // 备注标签
        val tvRemarks = holder.getView<TextView>(R.id.tv_remarks)
        val tvComment = holder.getView<TextView>(R.id.tv_comment)

        // 备注 的最终宽度 要除去评论按钮 item 的 padding
        val tvRemarkWidth =
            if (!needShowComment) DeviceUtils.getScreenWidth(context) - 3 * mContext.resources.getDimensionPixelOffset(R.dimen.spacing_mid) else DeviceUtils.getScreenWidth(context) - 3 * mContext.resources.getDimensionPixelOffset(
                R.dimen.spacing_mid
            ) - mContext.resources.getDimensionPixelOffset(R.dimen.order_comment_with)


        val remarksStr = data.user_remark
        if (remarksStr.isNullOrEmpty()) {
            tvRemarks.visibility = View.GONE
        } else {
            tvRemarks.visibility = View.VISIBLE
            val remarks = mContext.getString(R.string.remarks_format, data.user_remark)
            // Limits the remark to one measured line, with a tap to expand and collapse.
            setEllipsizedText(tvRemarks, 1, remarks, tvRemarkWidth)
        }
        // 收货地址
        if (data.address != null) {
            // Province, city and county are appended only when non-empty, with no separator, then
            // detail is appended. For example, "A", "" and "C" with detail "D" give "ACD".
            var address = ""
            address = if (data.address.province.isNullOrEmpty()) {
                address
            } else {
                address + data.address.province
            }

            address = if (data.address.city.isNullOrEmpty()) {
                address
            } else {
                address + data.address.city
            }

            address = if (data.address.county.isNullOrEmpty()) {
                address
            } else {
                address + data.address.county
            }

            address += data.address.detail
            // Only leading and trailing whitespace is removed; inner text is kept.
            address = address.trim()
            holder.setText(R.id.tv_address, mContext.getString(R.string.recive_goods_address_format, address))
            holder.setText(R.id.tv_phone, mContext.getString(R.string.recive_goods_phone_format, data.address.name, data.address.phone))
            holder.getTextView(R.id.tv_address).visibility = View.VISIBLE
            holder.getTextView(R.id.tv_phone).visibility = View.VISIBLE
            // The remark gets 2dp of top padding under the address block, and 12dp when the
            // address and phone are hidden.
            tvRemarks.setPadding(0, ConvertUtils.dp2px(context, 2f), 0, 0)
        } else {
            holder.getTextView(R.id.tv_address).visibility = View.GONE
            holder.getTextView(R.id.tv_phone).visibility = View.GONE
            tvRemarks.setPadding(0, ConvertUtils.dp2px(context, 12f), 0, 0)
        }
        // 评论我的need 评论
        if (needShowComment) {
            holder.setVisible(R.id.tv_comment, View.VISIBLE)
            // comment_id > 0 marks the order as commented. The button turns gray and its click
            // handlers are removed.
            if (data.comment_id > 0) { // 已评论过了
                holder.setText(R.id.tv_comment, mContext.getString(R.string.had_commentd))
                holder.setBackgroundRes(R.id.tv_comment, R.drawable.shape_circle_box_gray)
                holder.setTextColorRes(R.id.tv_comment, R.color.general_for_loading_more)
                // A recycled row may still hold click and long-click listeners set by RxView when
                // it was last bound, so both are cleared.
                holder.getView<View>(R.id.tv_comment).setOnClickListener(null)
                holder.getView<View>(R.id.tv_comment).setOnLongClickListener(null)
            } else {
                holder.setText(R.id.tv_comment, mContext.getString(R.string.goods_point_comment))
                holder.setBackgroundRes(R.id.tv_comment, R.drawable.shape_bg_circle_box_themcolor)
                holder.setTextColorRes(R.id.tv_comment, R.color.important_for_content)
                // Each bind subscribes again and replaces the view's listener. throttleFirst lets
                // through only the first tap in any one-second window.
                RxView.clicks(holder.getView<View>(R.id.tv_comment))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { aVoid -> handleCommentClick(data, position, aVoid) }

                RxView.longClicks(holder.getView<View>(R.id.tv_comment))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { aVoid -> handleCommentLongClick(position, aVoid) }
            }
        } else {
            holder.setVisible(R.id.tv_comment, View.GONE)
        }

        // 头像点击
        RxView.clicks(holder.getView<View>(R.id.iv_headpic))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid -> handleAvatarClick(isMySelf, data, aVoid) }

        // 名字点击
        RxView.clicks(holder.getView<View>(R.id.tv_name))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid -> handleNameClick(isMySelf, data, aVoid) }

        // 商品点击
        RxView.clicks(holder.getView<View>(R.id.ll_goods))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid -> handleGoodsClick(data, aVoid) }

        // swipe 点击事件
        RxView.clicks(holder.getView<View>(R.id.tv_right))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid -> handleRightSwipeClick(position, aVoid) }
        // rl_left taps go to handleLeftSwipeClick, which may close rows instead of notifying the
        // listener.
        RxView.clicks(holder.getView<View>(R.id.rl_left))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { aVoid -> handleLeftSwipeClick(position, aVoid) }
    }

    /**
     * The position was captured when the row was bound.
     */
    private fun handleCommentLongClick(position: Int, aVoid: Void?) {
        commentClickListener?.onCommentBtLongClick(position)
    }

    /**
     * 头像点击
     */
    fun handleAvatarClick(isMySelf: Boolean, data: KownledgeOrderBean, aVoid: Void?) {
        if (isMySelf) {
            // The author or user must be non-null here, as in convert.
            PersonalCenterFragment.startPersonalCenter(context, data.author!!)
        } else {
            PersonalCenterFragment.startPersonalCenter(context, data.user!!)
        }
    }

    /**
     * 名字点击
     */
    fun handleNameClick(isMySelf: Boolean, data: KownledgeOrderBean, aVoid: Void?) {
        if (isMySelf) {
            PersonalCenterFragment.startPersonalCenter(context, data.author!!)
        } else {
            PersonalCenterFragment.startPersonalCenter(context, data.user!!)
        }
    }

    /**
     * 商品点击
     */
    fun handleGoodsClick(data: KownledgeOrderBean, aVoid: Void?) { // 跳转到知识详情
        // Opens the knowledge detail for the order's knowledge.
        KownledgeDetailActivity.start(context, data.knowledge)
    }

    /**
     * swipe 右侧点击
     */
    fun handleRightSwipeClick(position: Int, aVoid: Void?) {
        // The listener is told first, then every open row is closed.
        swipeItemClickListener?.onRightClick(position)
        swipeItemManager.closeAllItems()
    }

    /**
     * swipe 左侧点击
     */
    fun handleLeftSwipeClick(position: Int, aVoid: Void?) {
        // If any row is open, the tap only calls closeAllItems(); the left listener is not told.
        if (hasOpenItems()) {
            closeAllItems()
        } else {
            // With no row open, the listener is called only if the manager does not report this
            // position as open; every row is closed afterwards.
            if (!swipeItemManager.isOpen(position)) {
                swipeItemClickListener?.onLeftClick(position)
            }
            swipeItemManager.closeAllItems()
        }
    }

    /**
     * 是否有已打开的 item
     */
    private fun hasOpenItems(): Boolean {
        // Empty returns false; [-1] returns false; [3] returns true. Only the first entry is
        // checked.
        val openIems = swipeItemManager.getOpenItems()
        return !openIems.isEmpty() && (openIems[0] as Int) > -1
    }

    /**
     * 评论按钮点击了
     */
    fun handleCommentClick(data: KownledgeOrderBean, position: Int, aVoid: Void?) {
        // convert does not subscribe this handler for commented orders, so this check is a second
        // guard.
        if (data.comment_id > 0) { // 有评论过
            return
        } else {
            commentClickListener?.onCommentBtClick(position)
        }
    }

    /**
     * 设置文本折叠展开
     */
    fun setEllipsizedText(
        tv: TextView, maxLine: Int, text: String, linWith: Int
    ) {
        // The collapsed suffix is ellipsis plus look_all, and its length is the room reserved on
        // the last kept line.
        val collapsedText = context.getString(R.string.ellipsis) + context.getString(R.string.look_all)
        val expandedText = context.getString(R.string.pack_up_all)
        val collaspedTextColor = ContextCompat.getColor(context, R.color.important_for_content)
        val expandedColor = ContextCompat.getColor(context, R.color.important_for_content)
        val textPaint = tv.paint
        // Measures the text with the TextView's own paint at width linWith, with spacing
        // multiplier 1, no extra spacing and no include-padding. This gives the line breaks the
        // view is expected to use.
        val staticLayout = StaticLayout(
            text,
            textPaint,
            linWith,
            Layout.Alignment.ALIGN_NORMAL,
            1f,
            0f,
            false
        )
        if (staticLayout.lineCount > maxLine) {

            // The expanded form is the full text, a space and pack_up_all, with only that last
            // part coloured.
            val expandedString = "$text $expandedText".run {
                SpannableString(this).apply {
                    setSpan(
                        ForegroundColorSpan(expandedColor),
                        this.length - expandedText.length,
                        this.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }

            val offset = collapsedText.length
            // getLineStart(maxLine) is the first character after the allowed lines; one less is
            // the last allowed index.
            val endIndexOfLastLine = staticLayout.getLineStart(maxLine) - 1
            // If more than twice the suffix length fits, suffix-length characters are cut so the
            // suffix fits the line. For example, suffix 5 and index 39 give substring(0, 34);
            // index 8 gives substring(0, 8).
            val textResound = if (endIndexOfLastLine - offset > offset) text.substring(0, endIndexOfLastLine - offset) else text.substring(0, endIndexOfLastLine)
            val collapsedContent = textResound + collapsedText
            val collapsedString = SpannableString(collapsedContent)

            val spanColor = collaspedTextColor
            collapsedContent.run {
                // Colours only the trailing suffix, whose range is measured from the end of
                // collapsedContent.
                collapsedString.setSpan(
                    ForegroundColorSpan(spanColor),
                    length - collapsedText.length,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            tv.text = collapsedString
            // The tap swaps between the two prepared strings; isSelected holds the state, with
            // true meaning collapsed.
            tv.setOnClickListener { toggleExpandedText(tv, expandedString, collapsedString, it) }
            tv.isSelected = true

        } else {
            tv.text = text
            // Short text clears any toggle left on a recycled view from an earlier, longer remark.
            tv.setOnClickListener(null)
        }
    }

    /**
     * handle TextView to toggle Expanded and Collapsed
     *
     * @param tv              textView to handle toggle
     * @param expandedString
     * @param collapsedString
     * @param view
     */
    private fun toggleExpandedText(
        tv: TextView, expandedString: SpannableString, collapsedString: SpannableString,
        view: View
    ) {
        // When collapsed it shows the expanded text, and when expanded it shows the collapsed
        // text, flipping isSelected each time.
        if (tv.isSelected) {
            tv.text = expandedString
            tv.isSelected = false
        } else {
            tv.text = collapsedString
            tv.isSelected = true
        }
    }

    /**
     * 是否展示评论按钮
     *
     * @param isNeedShowComment
     */
    fun setNeedShowComment(isNeedShowComment: Boolean) {
        // Takes effect only for rows bound after this call.
        needShowComment = isNeedShowComment
    }

    fun setCommentClickListener(l: OnCommentBtClickLisener) {
        this.commentClickListener = l
    }

    fun setSwipeItemClickListener(onSwipeItemClickListener: OnSwipeItemClickListener) {
        this.swipeItemClickListener = onSwipeItemClickListener
    }

    interface OnCommentBtClickLisener {
        /**
         * 订单评论按钮点击
         */
        fun onCommentBtClick(position: Int)

        /**
         * comment bt long clikc
         */
        fun onCommentBtLongClick(position: Int)
    }

    /**
     * Must match the SwipeLayout id that convert looks up.
     */
    override fun getSwipeLayoutResourceId(position: Int): Int {
        return R.id.swipe
    }

    /**
     * This and the overrides below hand the SwipeAdapterInterface and SwipeItemMangerInterface
     * calls to swipeItemManager.
     */
    override fun getOpenLayouts(): List<SwipeLayout> {
        return swipeItemManager.getOpenLayouts()
    }

    override fun setMode(mode: Attributes.Mode) {
        swipeItemManager.setMode(mode)
    }

    override fun closeAllExcept(layout: SwipeLayout) {
        swipeItemManager.closeAllExcept(layout)
    }

    override fun openItem(position: Int) {
        swipeItemManager.openItem(position)
    }

    override fun closeAllItems() {
        swipeItemManager.closeAllItems()
        swipeItemManager.closeAllItems()
    }

    override fun closeItem(position: Int) {
        swipeItemManager.closeItem(position)
    }

    override fun isOpen(position: Int): Boolean {
        return swipeItemManager.isOpen(position)
    }

    override fun getMode(): Attributes.Mode {
        return swipeItemManager.getMode()
    }

    override fun removeShownLayouts(layout: SwipeLayout) {
        swipeItemManager.removeShownLayouts(layout)
    }

    /**
     * hasOpenItems reads this list, using only its first entry.
     */
    override fun getOpenItems(): List<Int> {
        return  swipeItemManager.getOpenItems()
    }
}
