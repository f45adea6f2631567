/*
 * Binds one goods-order row of a RecyclerView list: a header with a person's avatar and name, an
 * optional time line, the goods cover, status text, title, quantity, option text and price. The
 * constructor flags steer the whole row: isChangeOrder picks whether the header shows the
 * shopkeeper or the user and, inverted, whether status texts use the shopper wording, while
 * showTime allows the time line. convert compares data with lastT to decide on the header, then
 * fills the rest; getOrderStatusText checks the lock state first and falls back to
 * getNormalStatusDisplayText, which maps a status code to a string resource.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import android.content.Context
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.shop.goods.buildFreightText
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.getOrderPriceText
import com.ellevan.abcplus.utils.ImageUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.widget.UserAvatarView
import com.evratix.common.utils.TimeUtils
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * Both flags default to true, so a bare constructor gives shopkeeper headers, non-shopper status
 * wording and the time line.
 */
class GoodsMuilteOrderContentAdapter(private val isChangeOrder: Boolean = true, val showTime: Boolean = true) : ItemViewDelegate<GoodsOrderBean> {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_goods_order_content
    }

    /**
     * Matches every item at every position; no field of the order selects another layout.
     */
    override fun isForViewType(item: GoodsOrderBean?, position: Int): Boolean {
        return true
    }

    /**
     * Nothing is bound when data is null, so the row keeps whatever it last showed. mContext comes
     * from the row view and is captured by the click handlers below.
     */
    override fun convert(holder: ViewHolder, data: GoodsOrderBean?, lastT: GoodsOrderBean?, position: Int, itemCounts: Int) {
        val mContext = holder.convertView.context
        if (null != data) {
            // In shopkeeper mode, a row whose lastT has the same shopkeeper_id hides avatar, name
            // and time; a row with no lastT, or a different shopkeeper, shows them.
            if (isChangeOrder) {
                if (lastT != null && lastT.shopkeeper_id == data.shopkeeper_id) {
                    holder.setVisible(R.id.iv_headpic, View.GONE)
                    holder.setVisible(R.id.tv_name, View.GONE)
                    holder.setVisible(R.id.tv_time, View.GONE)
                } else {
                    holder.setVisible(R.id.iv_headpic, View.VISIBLE)
                    holder.setVisible(R.id.tv_name, View.VISIBLE)
                    // A null shopkeeper or null name falls back to an empty name text instead of
                    // failing.
                    ImageUtils.loadUserHead(data.shopkeeper,
                            holder.getView<View>(R.id.iv_headpic) as UserAvatarView, false)
                    holder.setText(R.id.tv_name, data.shopkeeper?.name ?: "")
                    // throttleFirst passes only the first click in each one-second window, so a
                    // double tap opens the personal centre once.
                    RxView.clicks(holder.getView(R.id.iv_headpic))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { v: Void? ->
                                PersonalCenterFragment.startToPersonalCenter(mContext,
                                        data.shopkeeper)
                            }
                    RxView.clicks(holder.getView(R.id.tv_name))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { v: Void? ->
                                PersonalCenterFragment.startToPersonalCenter(mContext, data.shopkeeper)
                            }
                }
            } else {
                // User mode mirrors the branch above, comparing user_id and showing the user's
                // avatar and name.
                if (lastT != null && lastT.user_id == data.user_id) {
                    holder.setVisible(R.id.iv_headpic, View.GONE)
                    holder.setVisible(R.id.tv_name, View.GONE)
                    holder.setVisible(R.id.tv_time, View.GONE)
                } else {
                    holder.setVisible(R.id.iv_headpic, View.VISIBLE)
                    holder.setVisible(R.id.tv_name, View.VISIBLE)
                    ImageUtils.loadUserHead(data.user,
                            holder.getView<View>(R.id.iv_headpic) as UserAvatarView, false)
                    holder.setText(R.id.tv_name, data.user?.name ?: "")
                    RxView.clicks(holder.getView(R.id.iv_headpic))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { v: Void? ->
                                PersonalCenterFragment.startToPersonalCenter(mContext,
                                        data.user)
                            }
                    RxView.clicks(holder.getView(R.id.tv_name))
                            .throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { v: Void? ->
                                PersonalCenterFragment.startToPersonalCenter(mContext, data.user)
                            }
                }
            }
            // tv_time is settled here after the header branches and overrides their choice: it
            // shows only at position 0 with showTime set, and stays hidden on every other row.
            // Example: position 3 with a new shopkeeper shows avatar and name but no time.
            if (position == 0 && showTime) {
                holder.setVisible(R.id.tv_time, View.VISIBLE)
                // An order not in PS_CLOSE with pay_status 0 shows its expiry moment, converted
                // from UTC to local time and put into order_time_out_format; any other order shows
                // a friendly form of created_at.
                if ("PS_CLOSE" != data.status
                        && data.pay_status == Integer.parseInt("0")) {
                    holder.setText(R.id.tv_time, holder.convertView.resources.getString(
                            R.string.order_time_out_format, TimeUtils
                            .getStandardTimeWithYeay(TimeUtils.utc2LocalLong(data.expired_at))))
                } else {
                    holder.setText(R.id.tv_time, TimeUtils.getTimeFriendlyForDetail(data.created_at))
                }
            } else {
                holder.setVisible(R.id.tv_time, View.GONE)
            }
            // photos may be empty or hold another type. The index or cast then throws, the image
            // view shows the default image, and the rest of the row still binds.
            try {
                // The cover is requested at the list image size in pixels for both width and
                // height.
                val size = holder.convertView.resources.getDimensionPixelOffset(
                        R.dimen.order_lsit_goods_image_size)
                val imageCoverUrl = ImageUtils.getImageResizeUrl(
                        (data.commodity.photos[0] as GoodsBean.MediaBean).image,
                        size,
                        size,
                        100
                )
                ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_goods_pic), imageCoverUrl)
            } catch (e: Exception) {
                ImageUtils.loadImageDefault(holder.getImageViwe(R.id.iv_goods_pic), null)
                e.printStackTrace()
            }

            // isShopper is the inverse of isChangeOrder: rows with shopkeeper headers get the
            // non-shopper wording, rows with user headers get the shopper wording.
            holder.setText(R.id.tv_status, getOrderStatusText(holder.convertView.context, data, isChangeOrder.not()))
            holder.setText(R.id.tv_goods_name, data.commodity.title)
            holder.setText(R.id.tv_goods_num, "x ${data.quantity}")
            // The option view is shown or hidden explicitly on each bind, so a recycled row never
            // keeps a stale or blank option line.
            val goodsOptionText = data.commodity.buildFreightText(holder.convertView.context, data.commodity_option)
            if (goodsOptionText.isNullOrEmpty()) {
                holder.setVisible(R.id.tv_goods_option, View.GONE)
            } else {
                holder.setText(R.id.tv_goods_option, goodsOptionText)
                holder.setVisible(R.id.tv_goods_option, View.VISIBLE)
            }
            holder.setText(R.id.tv_goods_price, data.getOrderPriceText(holder.convertView.context))
            // A click anywhere in the goods block, throttled like the header clicks, opens the
            // detail screen for this order's commodity.
            RxView.clicks(holder.getView(R.id.ll_goods))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        GoodsDetailActivity.startGoodsDetailActivity(mContext, data.commodity)
                    }
        }
    }

    /**
     * isShopper only changes the result when the text comes from getNormalStatusDisplayText.
     */
    fun getOrderStatusText(context: Context, goodsOrderBean: GoodsOrderBean, isShopper: Boolean): String {
        // A locked order shows its freeze or appeal state instead of the normal status
        return when (goodsOrderBean.locked) {
            // Locked values 1, 2 and 5 replace the status text entirely; 3 wraps the normal status
            // in appeal_had_handled_format, so a locked 3 order in PS_CANCEL shows that format
            // filled with the cancel tip. Any other value, such as 0 or 4, gives the plain status
            // text.
            1 -> context.getString(R.string.had_freeze)
            2 -> context.getString(R.string.had_freeze_accepted)
            3 -> context.getString(
                    R.string.appeal_had_handled_format, getNormalStatusDisplayText(context, goodsOrderBean, isShopper))
            5 -> context.getString(R.string.appeal_had_refused)
            else -> getNormalStatusDisplayText(context, goodsOrderBean, isShopper)
        }
    }

    /**
     * Only the codes with an isShopper check have separate texts per role; the rest map to one
     * resource for both. Matching is exact and case-sensitive, and a status matching no listed
     * code falls back to R.string.empty.
     */
    fun getNormalStatusDisplayText(context: Context, goodsOrderBean: GoodsOrderBean, isShopper: Boolean): String {
        val resId = when (goodsOrderBean.status) {
            "PS_CANCEL" -> R.string.order_tip_cancel
            "PS_EXPIRED" -> R.string.order_tip_expired
            "PS_UNPAID" -> R.string.order_tip_unpaid
            "PS_SUCCEEDED" -> R.string.order_tip_wait_to_ship
            "RT_APPLY" -> {
                // Example: RT_APPLY gives order_tip_shopper_rt_apply when isShopper is true and
                // order_tip_rt_apply when it is false.
                if (isShopper) {
                    R.string.order_tip_shopper_rt_apply
                } else {
                    R.string.order_tip_rt_apply
                }
            }
            "RT_AGREE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_agree
                } else {
                    R.string.order_tip_rt_agree
                }
            }
            "RT_CONFRIM_NEGOTIATE" -> R.string.order_tip_rt_confrim_negotiate
            "RT_SENDOUT" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_sendout
                } else {
                    R.string.order_tip_rt_sendout
                }
            }
            "RT_NEGO_APPLY" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_nego_apply
                } else {
                    R.string.order_tip_rt_nego_apply
                }
            }
            "RT_NEGO_AGREE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_nego_agree
                } else {
                    R.string.order_tip_rt_nego_agree
                }
            }
            "RT_NEGO_REFUSE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_nego_refuse
                } else {
                    R.string.order_tip_rt_nego_refuse
                }
            }
            "RT_NEGO_OTHER" -> R.string.order_tip_shopper_rt_nego_other
            "RT_REFUSE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_refuse
                } else {
                    R.string.order_tip_rt_refuse
                }
            }
            "RT_TIMEOUT" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_timeout
                } else {
                    R.string.order_tip_rt_timeout
                }
            }
            "RT_FINISH" -> R.string.order_tip_rt_finish
            "RT_FAILED" -> R.string.order_tip_rt_failed
            "RT_REFUND" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_refund
                } else {
                    R.string.order_tip_rt_refund
                }
            }
            "RT_NEGO_FINISH" -> R.string.order_tip_shopper_rt_nego_finish
            "RT_NEGO_FAILED" -> R.string.order_tip_shopper_rt_nego_failed
            "RT_CONFRIM_REFUND" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_confrim_refund
                } else {
                    R.string.order_tip_rt_confrim_refund
                }
            }
            "RT_OTHER" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rt_other
                } else {
                    R.string.order_tip_rt_other
                }
            }
            "RF_APPLY" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rf_appply
                } else {
                    R.string.order_tip_rf_appply
                }
            }
            "RF_AGREE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rf_aree
                } else {
                    R.string.order_tip_rf_aree
                }
            }
            "RF_REFUSE" -> {
                if (isShopper) {
                    R.string.order_tip_shopper_rf_fefuse
                } else {
                    R.string.order_tip_rf_fefuse
                }
            }
            "RF_FINISH" -> R.string.order_tip_rf_finish
            "RF_FAILED" -> R.string.order_tip_rf_failed
            "RF_OTHER" -> R.string.order_tip_rf_other
            "EP_SEND" -> R.string.order_tip_send
            "EP_SIGNED" -> R.string.order_tip_signed
            "COMMENTED" -> R.string.order_tip_commented
            "PS_CLOSE" -> R.string.order_tip_close
            "EP_TIMEOUT" -> R.string.order_tip_ep_timeout
            "RT_CONFRIM_TIMEOUT" ->{
                // RT_CONFRIM_TIMEOUT reuses other codes' texts: shoppers see the EP_TIMEOUT tip,
                // the other side sees the EP_SIGNED tip.
                if (isShopper) R.string.order_tip_ep_timeout
                else R.string.order_tip_signed
            }
            else -> R.string.empty
        }
        // The resource is resolved against the caller's context, so the text follows that
        // context's locale.
        return context.getString(resId)
    }
}
