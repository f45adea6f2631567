/*
 * Binds one goods order row in a RecyclerView list, for either the seller side or the buyer side;
 * isSaleOrder picks the side once, at construction. For each row, convert first calls
 * bindOrderStatus. That method maps the order's status string to an icon, a status title, a tip
 * line, a tag for the contact-platform link and up to two action buttons, and then lets the locked
 * field override that result. convert then fills the goods picture, prices, option text and
 * quantity, and wires the logistics, contact-platform and goods-detail taps. Every button tap
 * passes a one-second throttle and then forwards to the optional OrderButtonClickLisenler set by
 * setListener, so no action runs until a listener is set.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import android.content.Context
import android.view.View

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.buildFreightText
import com.ellevan.abcplus.modules.shop.goods.getOrderPriceText
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailActivity
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ContactPlatformActivity
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused.LookAppealRefusedActivity
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailActivity
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list.LogisticListActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.evratix.common.utils.TimeUtils
import com.evratix.common.utils.UIUtils
import com.evratix.common.utils.log.LogUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

/**
 * Every row inflates item_goods_order_goods_content and is filled by convert. isSaleOrder is a
 * public val because onLogisticsClick reads it back through the adapter instance, and convert
 * hands it to bindOrderStatus, where every status branch picks its seller or buyer variant from
 * it.
 */
class OrderGoodsContentAdapter(
    context: Context,
    /**
     * 销售订单：true;买家：false
     */
    val isSaleOrder: Boolean = true, datas: List<GoodsOrderBean>
) : CommonAdapter<GoodsOrderBean>(context, R.layout.item_goods_order_goods_content, datas) {
    /**
     * Receives every action from the row buttons. It starts as null and each call site uses a safe
     * call, so until setListener supplies one, taps pass the throttle and then have no effect. The
     * companion helpers reach it through the adapter they are given.
     */
    private var listener: OrderButtonClickLisenler? = null

    /**
     * Builds the deadline tip for the RT_CONFRIM_NEGOTIATE status. It converts refund.receipt_at
     * to a local timestamp with TimeUtils.utc2LocalLong, adds a day count read from the mall
     * settings, and formats the month and the day of the result into a side-specific format
     * string.
     */
    private fun buildConfirmNegotiateTip(
        mContext: Context,
        goodsOrderBean: GoodsOrderBean,
        isSaleOrder: Boolean
    ): String {
        // The seller side adds refund_deliver_time days and the buyer side adds
        // refund_negotiate_user_time days. Days become milliseconds as days * 24 * 3600000, with
        // the last multiplication done in Long. Example: 3 days adds 3 * 24 * 3600000 =
        // 259,200,000 ms to the receipt time.
        val endTime =
            if (isSaleOrder) {
            TimeUtils.utc2LocalLong(goodsOrderBean.refund.receipt_at) + SystemRepository.getSystemConfigBean(
                mContext
            ).mall.refund_deliver_time * 24 * 3600000L
        } else {
            TimeUtils.utc2LocalLong(goodsOrderBean.refund.receipt_at) + SystemRepository.getSystemConfigBean(
                mContext
            ).mall.refund_negotiate_user_time * 24 * 3600000L
        }
        // The format receives two separate arguments, the month (MM) and the day of month (dd) of
        // the deadline, each formatted on its own by TimeUtils.getTime, so neither the year nor
        // the time of day appears in the tip.
        return mContext.getString(
            if (isSaleOrder) R.string.rt_confrim_negotiate_format else R.string.shopper_rt_confrim_negotiate_format,
            TimeUtils.getTime(endTime,  "MM"), TimeUtils.getTime(endTime, "dd")
        )
    }

    /**
     * Builds the confirm-receipt deadline shown for EP_SEND on both sides: the shipping time
     * express_at plus default_confirm_receipt days from the mall settings. Here 24L makes the
     * product Long from the second factor, so 10 days adds 10 * 24 * 3600000 = 864,000,000 ms.
     */
    private fun buildSendStatusTip(mContext: Context, goodsOrderBean: GoodsOrderBean, isSaleOrder: Boolean): String {
        val endTime = TimeUtils.utc2LocalLong(goodsOrderBean.express_at) + SystemRepository.getSystemConfigBean(
            mContext
        ).mall.default_confirm_receipt * 24L * 3600000
        // As in the other tip builders, only month and day of the computed deadline are passed to
        // the chosen format string, in that order.
        return mContext.getString(
            if (isSaleOrder) R.string.shopper_ep_send_status_tip_format else R.string.ep_send_status_tip_format,
            TimeUtils.getTime(endTime,  "MM"), TimeUtils.getTime(endTime, "dd")
        )
    }

    /**
     * 退货状态
     */
    private fun buildSendoutStatusTip(
        mContext: Context,
        goodsOrderBean: GoodsOrderBean,
        isSaleOrder: Boolean
    ): String {
        // Deadline for RT_SENDOUT: the return shipment time refund.express_at plus
        // refund_deliver_time days. This is the same day count the seller side of
        // buildConfirmNegotiateTip uses, so 7 days adds 604,800,000 ms. Both sides compute the
        // same deadline and differ only in the format string.
        val endTime = TimeUtils.utc2LocalLong(goodsOrderBean.refund.express_at) + SystemRepository.getSystemConfigBean(
            mContext
        ).mall.refund_deliver_time * 24 * 3600000L
        return mContext.getString(
            if (isSaleOrder) R.string.shopper_rt_sendout_status_tip_format else R.string.rt_sendout_status_tip_format,
            TimeUtils.getTime(endTime,  "MM"), TimeUtils.getTime(endTime, "dd")
        )
    }


    /**
     * Replaces the receiver for all row actions, and passing null turns every button into a no-op.
     * Rows already bound pick up the new value on their next tap, because the subscribed lambdas
     * and helpers read the field when the tap happens, not when the row was bound.
     */
    fun setListener(listener: OrderButtonClickLisenler?) {
        this.listener = listener
    }

    /**
     * Sets the status area and the two action buttons of one row in passes. A when on status fills
     * the icon, title, tip, platform tag and buttons for the seller or buyer view. A when on
     * locked then overwrites some of those for locked orders. Finally the tip view is hidden if it
     * ended up with no text. Holders are recycled, so each branch sets the views it uses, and the
     * first lines reset the pieces that only a few branches touch.
     */
    private fun bindOrderStatus(
        holder: ViewHolder,
        goodsOrderBean: GoodsOrderBean,
        isSaleOrder: Boolean,
        position: Int
    ) {
        //默认
        holder.getTextView(R.id.tv_statsu_tip).setCompoundDrawables(null, null, null, null)
        // The tip's right-hand drawable and its click listener are only set by the locked == 5
        // branch below. Clearing both here keeps a recycled row from carrying them into an order
        // that does not set them.
        holder.getTextView(R.id.tv_statsu_tip).setOnClickListener(null)
        // Only the buyer branches of EP_SIGNED and EP_TIMEOUT switch bt_one to the theme-colour
        // background. This reset restores the gray shape for every other status on a recycled row.
        holder.setBackgroundRes(R.id.bt_one, R.drawable.shape_bg_circle_box_radus_gray)
        // refundCount is mall.refund_count and remainRefundCount subtracts the order's own
        // refund_count from it. Example: 3 with 1 used gives 2, so the tips use their first format
        // with 2 and the retry button shows. With 3 used the result is 0, and any value of 0 or
        // below hides the retry button and switches the tip to the second format, which receives
        // refundCount (3) instead.
        val refundCount = SystemRepository.getSystemConfigBean(mContext).mall.refund_count
        val remainRefundCount = refundCount - goodsOrderBean.refund_count
        // 根据不同状态 显示相应的布局
        when (goodsOrderBean.status) {
            //--------------卖家和买家都有得处理--状态-----------------------------------
            "EP_SIGNED" -> {
                // Signed. The seller sees a waiting tip and no actions: bt_one is INVISIBLE, so it
                // keeps its layout space, while bt_two is GONE and takes none. The buyer's bt_one
                // becomes the comment button with the theme background, and taps go straight to
                // listener.commentClick with this row's position.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed)
                    holder.setText(R.id.tv_statsu_tip, R.string.had_send_wait_confirm_shopper)
                    // The string stored under the TAG_CONTACT_PLATFORM_ID key on
                    // tv_attach_platform is read back by openContactPlatform when that view is
                    // tapped. Every handled status writes either "0" or "1" here, and the lock
                    // pass below may overwrite it.
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed)
                    holder.setText(R.id.tv_statsu_tip, R.string.goods_signed)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_tip_comment)
                    holder.setBackgroundRes(R.id.bt_one, R.drawable.shape_bg_circle_box_themcolor)
                    // 评价
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { aVoid -> listener?.commentClick(goodsOrderBean, position) }
                }
            }
            "EP_TIMEOUT" -> {
                // Same layout as EP_SIGNED except for the timeout title and, on the buyer side,
                // the timeout tip. The buyer can still comment through commentClick, and the theme
                // background set here is also undone by the reset at the top.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed_timeout)
                    holder.setText(R.id.tv_statsu_tip, R.string.had_send_wait_confirm_shopper)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed_timeout)
                    holder.setText(R.id.tv_statsu_tip, R.string.goods_signed_timeout)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_tip_comment)
                    holder.setBackgroundRes(R.id.bt_one, R.drawable.shape_bg_circle_box_themcolor)
                    // 评价
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { aVoid -> listener?.commentClick(goodsOrderBean, position) }
                }
            }
            "RT_CONFRIM_REFUND" -> {
                // Both sides get one button that opens return details through
                // lookApplyForReturnInfoClick, via onConfirmRefundSaleLookInfo or
                // onConfirmRefundBuyerLookInfo. The seller's tip comes from R.string.empty, the
                // buyer's is a waiting message, and the platform tag is "1".
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmRefundSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed)
                    holder.setText(R.id.tv_statsu_tip, R.string.shopper_had_return_wait)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmRefundBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RF_FAILED" -> {
                // Both sides share icon, title, tip and tag, and differ only in the helper bound
                // to bt_one. Both helpers end in lookApplyRefundInfoClick, with isSaleOrder
                // telling the listener which side asked.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.has_qa_to_ask_platform)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundFailedSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.has_qa_to_ask_platform)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundFailedBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RF_FINISH" -> {
                // Finished refund. Both sides show the same texts and a refund-details button, and
                // unlike the other refund states the platform tag here is "0".
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundFinishSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundFinishBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            // 协商失败
            "RT_NEGO_FAILED" -> {
                // Failed negotiation reuses the refund-failed title and the ask-platform tip. For
                // either side, bt_one opens negotiation details through
                // lookApplyNegotiateRefundInfoClick.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.has_qa_to_ask_platform)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateFailedSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.has_qa_to_ask_platform)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateFailedBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            // 协商完成
            "RT_NEGO_FINISH" -> {
                // Finished negotiation reuses the refund-finished title with a tip from
                // R.string.empty. Unlike RF_FINISH, the platform tag here is "1" for both sides.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateFinishSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateFinishBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_NEGO_REFUSE" -> {
                // Negotiation refused. The seller only gets the negotiation-details button. The
                // buyer also sees the number of attempts in the tip and, while attempts remain,
                // gets a second button to apply for a negotiated refund again.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_shopper_rt_nego_refuse)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateRefuseSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_nego_refuse)
                    // The tip format depends on attempts left. With 2 remaining it formats
                    // rt_nego_refuse_chance_format with 2. With 0 or fewer it formats
                    // rt_nego_refuse_chance_format2 with the total refundCount.
                    holder.setText(
                        R.id.tv_statsu_tip,
                        if (remainRefundCount > 0) mContext.getString(
                            R.string.rt_nego_refuse_chance_format,
                            remainRefundCount
                        ) else mContext.getString(R.string.rt_nego_refuse_chance_format2, refundCount)
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    // bt_two is not set before this point. The remainRefundCount check below
                    // always sets it to either VISIBLE or GONE, so a recycled row cannot keep an
                    // old state.
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateRefuseBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                    // 退款次数用完不显示
                    if (remainRefundCount > 0) {
                        // This is the only button in the method that calls the listener directly
                        // rather than through a companion helper. applyNegotiateRefundClick
                        // receives both the total and the remaining count as captured when the row
                        // was bound.
                        holder.setVisible(R.id.bt_two, View.VISIBLE)
                        holder.setText(R.id.bt_two, R.string.apply_negotiate_refund)
                        // 申请协商退款
                        RxView.clicks(holder.getView(R.id.bt_two)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { listener?.applyNegotiateRefundClick(goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_two, View.GONE)
                    }

                }
            }
            "RF_REFUSE" -> {
                // Refund refused. The seller gets the refund-details button only. The buyer's tip
                // reports the attempts left, and while remainRefundCount is above zero bt_two
                // offers a new refund application through onRefuseApplyRefundClick.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.refused_refund_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundRefuseSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.refund_be_refuesed)
                    // Example: a total of 3 with 1 used formats shopper_redused_tip_format with 2.
                    // With 3 used it formats shopper_redused_tip_format2 with 3.
                    holder.setText(
                        R.id.tv_statsu_tip, if (remainRefundCount > 0) mContext.getString(
                            R.string.shopper_redused_tip_format,
                            remainRefundCount
                        ) else mContext.getString(R.string.shopper_redused_tip_format2, refundCount)
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefuseBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                    // 退款次数用完不显示
                    if (remainRefundCount > 0) {
                        // Taps pass along the two counts computed at the top of the method,
                        // captured when the row was bound, to applyRefundClick.
                        holder.setVisible(R.id.bt_two, View.VISIBLE)
                        holder.setText(R.id.bt_two, R.string.apply_refund)
                        // 申请退款
                        RxView.clicks(holder.getView(R.id.bt_two)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { onRefuseApplyRefundClick(this, goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_two, View.GONE)
                    }
                }
            }
            "RT_SENDOUT" // 退货
            -> {
                // Return shipped. Both sides get a deadline tip from buildSendoutStatusTip and a
                // return-details button. Only the titles differ: confirm_receipt for the seller
                // and goods_sended for the buyer.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status5)
                    holder.setText(R.id.tv_status, R.string.confirm_receipt)
                    holder.setText(
                        R.id.tv_statsu_tip, buildSendoutStatusTip(
                            mContext, goodsOrderBean, isSaleOrder
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    //退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onSendoutSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status5)
                    holder.setText(R.id.tv_status, R.string.goods_sended)
                    holder.setText(
                        R.id.tv_statsu_tip, buildSendoutStatusTip(
                            mContext, goodsOrderBean, isSaleOrder
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two,  View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    //退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onSendoutBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "PS_CANCEL"//订单已取消
            -> {
                // Cancelled orders look the same on both sides, so isSaleOrder is not checked.
                // bt_one is INVISIBLE and keeps its layout space, and the platform tag is "0".
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                holder.setText(R.id.tv_status, R.string.cancled_order)
                holder.setText(R.id.tv_statsu_tip, R.string.empty)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            "PS_SUCCEEDED" // 已付款
            -> {
                // Paid. The seller sees a waiting-to-ship tip and no buttons. The buyer can apply
                // for a refund through bt_one while attempts remain; otherwise bt_one becomes
                // INVISIBLE.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status2)
                    holder.setText(R.id.tv_status, R.string.paied)
                    holder.setText(R.id.tv_statsu_tip, R.string.paid_wait_for_send_goods_shopper)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.wait_send_goods)
                    holder.setText(R.id.tv_statsu_tip, R.string.paid_wait_for_send_goods)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    // For the buyer, bt_two stays GONE whatever the count, and only bt_one carries
                    // the refund action in this state.
                    holder.setVisible(R.id.bt_two, View.GONE)
                    // 退款次数用完不显示
                    if (remainRefundCount > 0) {
                        holder.setVisible(R.id.bt_one, View.VISIBLE)
                        holder.setText(R.id.bt_one, R.string.apply_refund)
                        // 申请退款
                        RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { onPaidApplyRefundClick(this, goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    }
                }
            }
            "PS_UNPAID" // 待付款
            -> {
                // Unpaid does not depend on isSaleOrder. Both buttons are hidden, with bt_one
                // INVISIBLE rather than GONE, and the platform tag is "0".
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status2)
                holder.setText(R.id.tv_status, R.string.order_tip_unpaid)
                holder.setText(R.id.tv_statsu_tip, R.string.empty)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            "PS_CLOSE" // 支付关闭
            -> {
                // Closed payment is the only status that removes bt_one with GONE instead of
                // INVISIBLE, so the whole button area collapses for these rows.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                holder.setText(R.id.tv_status, R.string.order_tip_close)
                holder.setText(R.id.tv_statsu_tip, R.string.empty)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.GONE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            "RT_AGREE" // 同意退货
            -> {
                // Return agreed. Seller and buyer get different icons, titles and tips, but both
                // buttons open return details via lookApplyForReturnInfoClick.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.wait_send_goods)
                    holder.setText(R.id.tv_statsu_tip, R.string.agree_return_wait_send)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnAgreeSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status6)
                    holder.setText(R.id.tv_status, R.string.shopper_aggree_return)
                    holder.setText(R.id.tv_statsu_tip, R.string.shopper_aggree_return_tip)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnAgreeBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_APPLY" // 退货申请
            -> {
                // Return requested. This is one of two states where the seller's bt_one is an
                // action rather than a details view: it calls handleReturnClick through
                // onReturnApplyHandleClick, which passes no side flag. The buyer only views return
                // details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status6)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.buyer_apply_return_wait_handle)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.handle_return)
                    // 处理退货
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnApplyHandleClick(this, goodsOrderBean, position) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status6)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.app_returning_wait)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnApplyLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_FAILED" // 退货失败
            -> {
                // Return failed. The seller's tip comes from R.string.empty, while the buyer gets
                // the ask-platform tip. Both sides open return details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnFailedSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_failed)
                    holder.setText(R.id.tv_statsu_tip, R.string.has_qa_to_ask_platform)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnFailedBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_FINISH" -> {
                // Return finished. Both sides are identical apart from the helper bound to bt_one,
                // and both helpers reach lookApplyForReturnInfoClick.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnFinishSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_finish)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnFinishBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_REFUND" -> {
                // Return in its refund stage. Only the buyer gets the extra
                // order_rt_refund_status_tip, and both sides open return details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_rt_refund_status)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnRefundSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_rt_refund_status)
                    holder.setText(R.id.tv_statsu_tip, R.string.order_rt_refund_status_tip)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnRefundBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_REFUSE" // 退货申请被拒
            -> {
                // Return refused. The buyer side mirrors RF_REFUSE with return wording: the tip
                // reports attempts left, and bt_two starts a new return application through
                // onReturnRefuseApplyReturnClick, which reaches applyForReturnClick rather than
                // applyRefundClick. Returns here are counted by the same remainRefundCount as
                // refunds.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.refused_return_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnRefuseSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                    holder.setText(R.id.tv_status, R.string.return_apply_refused)
                    // Example: 1 remaining formats return_apply_refused_format with 1. 0 remaining
                    // formats return_apply_refused_format2 with the full refundCount.
                    holder.setText(
                        R.id.tv_statsu_tip, if (remainRefundCount > 0) mContext.getString(
                            R.string.return_apply_refused_format,
                            remainRefundCount
                        ) else mContext.getString(R.string.return_apply_refused_format2, refundCount)
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnRefuseBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                    // 退货次数用完不显示
                    if (remainRefundCount > 0) {
                        holder.setVisible(R.id.bt_two, View.VISIBLE)
                        holder.setText(R.id.bt_two, R.string.apply_return_goods)
                        // 申请退货
                        RxView.clicks(holder.getView(R.id.bt_two)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { onReturnRefuseApplyReturnClick(this, goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_two, View.GONE)
                    }
                }
            }
            "EP_SEND" // 已发货
            -> {
                // Shipped. Both sides get the confirm-receipt deadline from buildSendStatusTip.
                // The seller has no buttons. The buyer can apply for a return through bt_one while
                // attempts remain; otherwise bt_one is INVISIBLE.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status5)
                    holder.setText(R.id.tv_status, R.string.goods_sended)
                    holder.setText(
                        R.id.tv_statsu_tip, buildSendStatusTip(
                            mContext, goodsOrderBean, isSaleOrder
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status5)
                    holder.setText(R.id.tv_status, R.string.goods_sended)
                    holder.setText(R.id.tv_statsu_tip, buildSendStatusTip(mContext, goodsOrderBean, isSaleOrder))
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_two, View.GONE)
                    // 退货次数用完不显示
                    if (remainRefundCount > 0) {
                        holder.setVisible(R.id.bt_one, View.VISIBLE)
                        holder.setText(R.id.bt_one, R.string.apply_return_goods)
                        // 申请退货
                        RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { onSendApplyReturnClick(this, goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_one, View.INVISIBLE)
                    }
                }
            }
            "PS_EXPIRED" // 已过期
            -> {
                // Expired orders are shown the same for both sides, with their own icon, tag "0"
                // and no buttons.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status10)
                holder.setText(R.id.tv_status, R.string.order_tip_expired)
                holder.setText(R.id.tv_statsu_tip, R.string.empty)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            "COMMENTED" // 已评论
            -> {
                // Commented orders are shown the same for both sides, with tag "0" and no buttons.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                holder.setText(R.id.tv_status, R.string.order_tip_commented)
                holder.setText(R.id.tv_statsu_tip, R.string.empty)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            "RT_OTHER" -> {
                // Return settled in another way. The buyer's tip states the refunded amount and
                // score, while the seller sees only the title. Both sides open return details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_other)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnOtherSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_other)
                    // The amount is (refund.pay_amount + refund.pay_balance) / 100.0f as a float:
                    // 1200 + 300 = 1500 gives 15.0. refund.pay_score is passed unchanged as the
                    // second format argument.
                    holder.setText(
                        R.id.tv_statsu_tip,
                        mContext.getString(
                            R.string.rf_other_refund_tip_format,
                            (goodsOrderBean.refund.pay_amount + goodsOrderBean.refund.pay_balance) / 100.0f,
                            goodsOrderBean.refund.pay_score
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onReturnOtherBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }

            }
            "RT_TIMEOUT" // 卖家收货超时
            -> {
                // Both sides show the frozen title with their own tip, tag "0" and a
                // return-details button.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status8)
                    holder.setText(R.id.tv_status, R.string.had_freeze)
                    holder.setText(R.id.tv_statsu_tip, R.string.buyer_rt_timeout_had_freeze)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onTimeoutSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status8)
                    holder.setText(R.id.tv_status, R.string.had_freeze)
                    holder.setText(R.id.tv_statsu_tip, R.string.rt_timeout_had_freeze)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onTimeoutBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_NEGO_AGREE" // 协商同意 等待退款
            -> {
                // Negotiation agreed. The titles differ by side, only the buyer gets the
                // waiting-for-money tip, and both sides open negotiation details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_shopper_rt_nego_agree)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateAgreeSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_nego_agree)
                    holder.setText(
                        R.id.tv_statsu_tip,
                        R.string.order_tip_rt_nego_agree_wait_money_back
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateAgreeBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_NEGO_APPLY" // 协商申请
            -> {
                // Negotiation requested. Unlike RT_APPLY and RF_APPLY, the seller here gets only a
                // details button and no handling action.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_nego_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.buyer_neo_apply_wait_handle)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateApplySaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_nego_apply)
                    holder.setText(R.id.tv_statsu_tip, R.string.nego_apply_wait_handle)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateApplyBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_NEGO_OTHER" -> {
                // Same shape as RT_OTHER, but the button opens negotiation details. The buyer's
                // tip uses the same amount computation, so 500 + 0 gives 5.0.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_other)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateOtherSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_other)
                    holder.setText(R.id.tv_statsu_tip,
                        mContext.getString(
                            R.string.rf_other_refund_tip_format,
                            (goodsOrderBean.refund.pay_amount + goodsOrderBean.refund.pay_balance) / 100.0f,
                            goodsOrderBean.refund.pay_score
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_negotiate_info)
                    // 协商详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onNegotiateOtherBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }

            }
            "RF_AGREE" // 同意退款
            -> {
                // Refund agreed. Both sides share the title, only the buyer gets the waiting tip,
                // and both open refund details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_shopper_rf_aree)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundAgreeSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_shopper_rf_aree)
                    holder.setText(R.id.tv_statsu_tip, R.string.shopper_agree_wait_money_back)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundAgreeBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RF_APPLY" // 退款申请
            -> {
                // Refund requested. The seller's bt_one handles the refund through
                // onRefundApplyHandleClick, which ends in handleRefundClick. The buyer only views
                // refund details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_appply)
                    holder.setText(
                        R.id.tv_statsu_tip,
                        R.string.buyer_apply_refund_wait_process
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.process_refunds)
                    // 处理退款
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { v -> onRefundApplyHandleClick(this, goodsOrderBean, position) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_appply)
                    holder.setText(R.id.tv_statsu_tip, R.string.goods_re_apply_tip)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundApplyLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RF_OTHER" -> {
                // Refund settled in another way. The buyer's title is order_tip_rt_other while the
                // seller's is order_tip_rf_other. The buyer's tip shows amount and score computed
                // as in RT_OTHER.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rf_other)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundOtherSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status1)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_other)
                    holder.setText(
                        R.id.tv_statsu_tip,
                        mContext.getString(
                            R.string.rf_other_refund_tip_format,
                            (goodsOrderBean.refund.pay_amount + goodsOrderBean.refund.pay_balance) / 100.0f,
                            goodsOrderBean.refund.pay_score
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_refund_info)
                    // 退款详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onRefundOtherBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_CONFRIM_TIMEOUT" -> {

                // Here the seller gets the timeout title and tip, while the buyer gets the signed
                // title with a tip from R.string.empty. Both sides use tag "0" and open return
                // details.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed_timeout)
                    holder.setText(R.id.tv_statsu_tip, R.string.goods_signed_timeout)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmTimeoutSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status7)
                    holder.setText(R.id.tv_status, R.string.order_tip_signed)
                    holder.setText(R.id.tv_statsu_tip, R.string.empty)
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmTimeoutBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                }
            }
            "RT_CONFRIM_NEGOTIATE" // 确认协商
            -> {
                // Negotiation waiting for confirmation. Both sides get the deadline from
                // buildConfirmNegotiateTip, whose day count differs by side. The buyer also gets
                // bt_two to apply for a negotiated refund, through onConfirmNegotiateRefundClick,
                // while attempts remain.
                if (isSaleOrder) {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_confrim_negotiate)
                    holder.setText(
                        R.id.tv_statsu_tip, buildConfirmNegotiateTip(
                            mContext, goodsOrderBean, isSaleOrder
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setVisible(R.id.bt_two, View.GONE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmNegotiateSaleLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                } else {
                    holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status3)
                    holder.setText(R.id.tv_status, R.string.order_tip_rt_confrim_negotiate)
                    holder.setText(
                        R.id.tv_statsu_tip, buildConfirmNegotiateTip(
                            mContext, goodsOrderBean, isSaleOrder
                        )
                    )
                    holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                    holder.setVisible(R.id.bt_one, View.VISIBLE)
                    holder.setText(R.id.bt_one, R.string.order_look_return_info)
                    // 退货详情
                    RxView.clicks(holder.getView(R.id.bt_one)).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe { onConfirmNegotiateBuyerLookInfo(this, goodsOrderBean, position, isSaleOrder) }
                    // As in RT_NEGO_REFUSE, bt_two is set only inside this check, so it is always
                    // either shown with the negotiated-refund action or GONE.
                    if (remainRefundCount > 0) {
                        holder.setVisible(R.id.bt_two, View.VISIBLE)
                        holder.setText(R.id.bt_two, R.string.apply_negotiate_refund)
                        // 申请协商退款
                        RxView.clicks(holder.getView(R.id.bt_two)).throttleFirst(1, TimeUnit.SECONDS)
                            .subscribe { onConfirmNegotiateRefundClick(this, goodsOrderBean, position, refundCount, remainRefundCount) }
                    } else {
                        holder.setVisible(R.id.bt_two, View.GONE)
                    }
                }
            }
            else -> {
                // Unknown statuses are only logged. Such a row gets just the resets at the top of
                // this method, the lock pass and the final tip visibility check.
                LogUtils.w(" not support order status")
            }
        }

        // 任意状态锁定都要添加对应的标识
        when (goodsOrderBean.locked) {
            // 锁定：已受理
            2 -> {
                // Because this runs after the status when, locked 2 wins over any status. It sets
                // the accepted-lock icon, title and tip, tag "0", and hides both buttons.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status4)
                holder.setText(R.id.tv_status, R.string.had_freeze_accepted)
                holder.setText(R.id.tv_statsu_tip, R.string.lock_accepted_tip_status)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            // 锁定：已冻结
            1 -> {
                // Frozen lock. It follows the same override pattern as locked 2, with the freeze
                // icon and tip.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status8)
                holder.setText(R.id.tv_status, R.string.had_freeze)
                holder.setText(R.id.tv_statsu_tip, R.string.lock_freeze_tip_status)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "0")
                holder.setVisible(R.id.bt_one, View.INVISIBLE)
                holder.setVisible(R.id.bt_two, View.GONE)
            }
            // 锁定：申诉已处理
            3 -> {
                // Appeal handled. Only the tip changes: the text the status branch already put in
                // tv_statsu_tip becomes the argument of appeal_had_handled_format, so this step
                // must run after the status when. Icon, title, tag and buttons stay as the status
                // set them.
                holder.setText(
                    R.id.tv_statsu_tip,
                    mContext.getString(R.string.appeal_had_handled_format, holder.getTextView(R.id.tv_statsu_tip).text)
                )
            }
            // 锁定：申诉被拒
            5 -> {
                // Appeal refused. It overrides icon, title and tip and sets tag "1", but leaves
                // the buttons as the status branch set them. It is the only place that puts the
                // ic_quetion_gray drawable on the right of the tip and makes the tip tappable to
                // open LookAppealRefusedActivity, which is why both are cleared at the start of
                // the method.
                holder.setImageResource(R.id.iv_status, R.mipmap.ic_order_status0)
                holder.setText(R.id.tv_status, R.string.appeal_had_refused)
                holder.setText(R.id.tv_statsu_tip, R.string.lock_refused_tip_status)
                holder.setTag(R.id.tv_attach_platform, R.id.TAG_CONTACT_PLATFORM_ID, "1")
                holder.getTextView(R.id.tv_statsu_tip).setCompoundDrawables(
                    null, null,
                    UIUtils.getCompoundDrawables(mContext, R.mipmap.ic_quetion_gray), null
                )
                holder.getTextView(R.id.tv_statsu_tip).setOnClickListener { LookAppealRefusedActivity.start(mContext, isSaleOrder, goodsOrderBean) }
            }
        }

        // Runs last, so it sees the final tip after both passes; a null or empty tip is GONE and
        // takes no space. Locked values other than 1, 2, 3 and 5 reach this point with the status
        // result unchanged.
        holder.setVisible(
            R.id.tv_statsu_tip, if (holder.getTextView(R.id.tv_statsu_tip).text.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
    }

    /**
     * Called by CommonAdapter for each row. It returns without binding anything when the order or
     * its commodity is null, since everything below reads data.commodity. Otherwise the status is
     * bound first, then the goods fields, then the three tap targets that do not depend on the
     * status.
     */
    override fun convert(holder: ViewHolder, data: GoodsOrderBean?, position: Int) {
        if (data == null || data.commodity == null) return
        // layoutListener holds the row view's Context, and every later call in convert uses it as
        // the context.
        val layoutListener = holder.convertView.context
        // convert passes the adapter's own isSaleOrder, so all rows of one adapter show the same
        // side.
        bindOrderStatus(holder, data, isSaleOrder, position)
        //图片
        try {
            // The picture is the first entry of commodity.photos, requested from ImageUtils at the
            // square pixel size order_lsit_goods_image_size. An empty photos list or any other
            // failure lands in the catch and is printed, so the text fields below are still bound
            // and the picture view shows the default image.
            val imageSize: Int =
                holder.convertView.resources.getDimensionPixelOffset(R.dimen.order_lsit_goods_image_size)
            val imageURL = ImageUtils.getImageResizeUrl(data.commodity.photos[0].image, imageSize, imageSize, 100)

            ImageUtils.loadImageDefault(
                holder.getImageViwe(cn.goodball.cut.R.id.iv_goods_pic),
                imageURL
            )
        } catch (e: Exception) {
            e.printStackTrace()
            ImageUtils.loadImageDefault(holder.getImageViwe(cn.goodball.cut.R.id.iv_goods_pic), null)
        }
        //价格
        holder.setText(
            R.id.tv_price, ShopUtils.convertDisplayPriceWithColorForOrder(
                layoutListener, data.total_amount, data.total_score,
                SystemRepository.getGoldName(layoutListener.applicationContext),
                R.color.important_for_content,
                R.color.important_for_content
            )
        )

        //名称
        holder.setText(cn.goodball.cut.R.id.tv_goods_name, data.commodity.title)
        //尺码
        val optionText = data.commodity.buildFreightText(
            layoutListener,
            data.commodity_option
        )
        // The option text comes from the buildFreightText extension on commodity with the chosen
        // commodity_option; the picture, price, name and quantity views above use ids from
        // cn.goodball.cut.R. Setting GONE or VISIBLE explicitly in both branches keeps a recycled
        // row from keeping the previous order's state.
        if (optionText.isNullOrEmpty()) {
            holder.setVisible(cn.goodball.cut.R.id.tv_goods_option, View.GONE)
        } else {
            holder.setText(cn.goodball.cut.R.id.tv_goods_option, optionText)
            holder.setVisible(cn.goodball.cut.R.id.tv_goods_option, View.VISIBLE)
        }

        //数量
        holder.setText(cn.goodball.cut.R.id.tv_goods_num, "x " + data.quantity)
        //价格
        holder.setText(cn.goodball.cut.R.id.tv_goods_price, data.getOrderPriceText(layoutListener))
        //物流
        holder.setVisible(
            R.id.tv_look_logistics, if (data.expresses_count > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        )

        // The logistics link is shown only when expresses_count is above zero. Taps go to
        // onLogisticsClick, which chooses between the list and a single detail screen. The
        // contact-platform tap reads the tag bindOrderStatus left on tv_attach_platform at tap
        // time, and the goods area opens the commodity's detail screen.
        RxView.clicks(holder.getView(R.id.tv_look_logistics)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onLogisticsClick(data, layoutListener, data, this) }
        //联系平台
        RxView.clicks(holder.getView(R.id.tv_attach_platform)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { openContactPlatform(layoutListener, holder, data) }
        //商品详情
        RxView.clicks(holder.getView(R.id.ll_goods)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { openGoodsDetail(layoutListener, data) }

    }

    /**
     * Static helpers that take the adapter explicitly, because a companion has no adapter
     * instance. They read the private listener through it, which Kotlin allows inside the same
     * class. Each forwards to one listener method with a safe call, so a missing listener ignores
     * the tap.
     */
    private companion object {

        /**
         * Reads the TAG_CONTACT_PLATFORM_ID tag from tv_attach_platform when tapped, so it gets
         * whatever the latest bind stored, including the lock pass. The tag is turned into a
         * String before it is handed to ContactPlatformActivity.start with the order.
         */
        private fun openContactPlatform(
            context: Context,
            holder: ViewHolder,
            goodsOrderBean: GoodsOrderBean
        ) {
            ContactPlatformActivity.startActivity(
                context,
                holder.getTextView(R.id.tv_attach_platform).getTag(R.id.TAG_CONTACT_PLATFORM_ID)
                    .toString(), goodsOrderBean
            )
        }

        /**
         * Opens the goods detail screen with the order's commodity, which convert has already
         * checked is not null before wiring this tap.
         */
        private fun openGoodsDetail(context: Context, goodsOrderBean: GoodsOrderBean) {
            GoodsDetailActivity.startGoodsDetailActivity(context, goodsOrderBean.commodity)
        }

        /**
         * Chooses the logistics screen by count. expresses_count above 1 opens
         * LogisticListActivity for the whole order; otherwise, if the expresses list has entries,
         * only the first is opened in LogisticListDetailActivity. Example: count 3 opens the list,
         * and count 1 with one express opens its detail. Count 0 or 1 with a null or empty list
         * opens nothing. Both screens receive adapter.isSaleOrder.
         */
        private fun onLogisticsClick(
            goodsOrderBeanUI: GoodsOrderBean,
            context: Context,
            goodsOrderBean: GoodsOrderBean,
            adapter: OrderGoodsContentAdapter
        ) {
            if (goodsOrderBeanUI.expresses_count > 1) {
                LogisticListActivity.start(context, goodsOrderBean, adapter.isSaleOrder)
            } else if (!goodsOrderBean.expresses.isNullOrEmpty()) {
                // 只显示第一个物流
                LogisticListDetailActivity.start(
                    context,
                    goodsOrderBean.expresses[0],
                    goodsOrderBean,
                    isMerchant = adapter.isSaleOrder
                )
            }
        }

        /**
         * Bound to the buyer's bt_one in RT_NEGO_REFUSE. It forwards to
         * lookApplyNegotiateRefundInfoClick with the row position and the side flag from the
         * branch.
         */
        private fun onNegotiateRefuseBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean,
                position,
                isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_AGREE; opens return details through lookApplyForReturnInfoClick.
         */
        private fun onReturnAgreeBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RF_AGREE; opens refund details through lookApplyRefundInfoClick.
         */
        private fun onRefundAgreeBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_NEGO_AGREE; forwards to lookApplyNegotiateRefundInfoClick like the
         * other negotiation-detail helpers.
         */
        private fun onNegotiateAgreeBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean,
                position,
                isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_NEGO_APPLY; opens negotiation details.
         */
        private fun onNegotiateApplyBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean,
                position,
                isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_NEGO_OTHER; opens negotiation details.
         */
        private fun onNegotiateOtherBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean,
                position,
                isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_CONFRIM_NEGOTIATE. Although that state concerns negotiation, this
         * helper opens return details, not negotiation details.
         */
        private fun onConfirmNegotiateBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_CONFRIM_TIMEOUT; opens return details.
         */
        private fun onConfirmTimeoutBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_CONFRIM_REFUND; opens return details.
         */
        private fun onConfirmRefundBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_CONFRIM_NEGOTIATE; opens return details with isSaleOrder true, as
         * passed from the seller branch.
         */
        private fun onConfirmNegotiateSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_CONFRIM_TIMEOUT; opens return details.
         */
        private fun onConfirmTimeoutSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_FAILED; opens return details.
         */
        private fun onReturnFailedBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_FAILED; opens return details.
         */
        private fun onReturnFailedSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in PS_SUCCEEDED, bound only when remainRefundCount is above zero. It
         * forwards both counts captured at bind time to applyRefundClick.
         */
        private fun onPaidApplyRefundClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            refundCount: Int,
            remainRefundCount: Int
        ) {
            adapter.listener?.applyRefundClick(
                goodsOrderBean, position, refundCount, remainRefundCount
            )
        }

        /**
         * Buyer's bt_one in RT_FINISH; opens return details.
         */
        private fun onReturnFinishBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_FINISH; opens return details.
         */
        private fun onReturnFinishSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RF_OTHER; opens refund details.
         */
        private fun onRefundOtherBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RF_OTHER; opens refund details.
         */
        private fun onRefundOtherSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_OTHER; opens return details.
         */
        private fun onReturnOtherBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_OTHER; opens return details.
         */
        private fun onReturnOtherSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_CONFRIM_REFUND; opens return details.
         */
        private fun onConfirmRefundSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_TIMEOUT; opens return details.
         */
        private fun onTimeoutBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_TIMEOUT; opens return details.
         */
        private fun onTimeoutSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_SENDOUT; opens return details.
         */
        private fun onSendoutBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_SENDOUT; opens return details.
         */
        private fun onSendoutSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_two in RT_REFUSE, bound only while attempts remain. It forwards to
         * applyForReturnClick, with remainCount being the remainRefundCount computed in
         * bindOrderStatus.
         */
        private fun onReturnRefuseApplyReturnClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            refundCount: Int,
            remainCount: Int
        ) {
            adapter.listener?.applyForReturnClick(
                goodsOrderBean, position, refundCount, remainCount
            )
        }

        /**
         * Seller's bt_one in RT_REFUSE; opens return details.
         */
        private fun onReturnRefuseSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int, isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_REFUSE; opens return details and is bound whether or not attempts
         * remain.
         */
        private fun onReturnRefuseBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in EP_SEND, bound only while attempts remain. It calls the same listener
         * method, with the same argument shape, as the RT_REFUSE retry button.
         */
        private fun onSendApplyReturnClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            refundCount: Int,
            remainCount: Int
        ) {
            adapter.listener?.applyForReturnClick(
                goodsOrderBean, position, refundCount, remainCount
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_APPLY; opens negotiation details only, with no handling
         * action.
         */
        private fun onNegotiateApplySaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_AGREE; opens negotiation details.
         */
        private fun onNegotiateAgreeSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_REFUSE; opens negotiation details.
         */
        private fun onNegotiateRefuseSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_OTHER; opens negotiation details.
         */
        private fun onNegotiateOtherSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_NEGO_FAILED; opens negotiation details.
         */
        private fun onNegotiateFailedBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_FAILED; opens negotiation details.
         */
        private fun onNegotiateFailedSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Buyer's bt_one in RT_NEGO_FINISH; opens negotiation details.
         */
        private fun onNegotiateFinishBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RT_NEGO_FINISH; opens negotiation details.
         */
        private fun onNegotiateFinishSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyNegotiateRefundInfoClick(
                goodsOrderBean, position, isSaleOrder
            )
        }

        /**
         * Seller's bt_one in RF_FAILED; opens refund details.
         */
        private fun onRefundFailedSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RF_FAILED; opens refund details.
         */
        private fun onRefundFailedBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RF_REFUSE; opens refund details.
         */
        private fun onRefundRefuseSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RF_REFUSE; opens refund details and is bound regardless of attempts
         * left.
         */
        private fun onRefuseBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RF_FINISH; opens refund details.
         */
        private fun onRefundFinishBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RF_FINISH; opens refund details.
         */
        private fun onRefundFinishSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RF_AGREE; opens refund details.
         */
        private fun onRefundAgreeSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_two in RF_REFUSE, bound only while attempts remain. It forwards to
         * applyRefundClick, the same method the PS_SUCCEEDED button reaches.
         */
        private fun onRefuseApplyRefundClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            refundCount: Int,
            remainRefundCount: Int
        ) {
            adapter.listener?.applyRefundClick(
                goodsOrderBean, position, refundCount, remainRefundCount
            )
        }

        /**
         * Buyer's bt_one in RF_APPLY; opens refund details.
         */
        private fun onRefundApplyLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyRefundInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RF_APPLY. It is bound only in the seller branch, and
         * handleRefundClick receives just the order and the position, with no side flag.
         */
        private fun onRefundApplyHandleClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int
        ) {
            adapter.listener?.handleRefundClick(goodsOrderBean, position)
        }

        /**
         * Seller's bt_one in RT_APPLY; forwards to handleReturnClick with the order and the
         * position only.
         */
        private fun onReturnApplyHandleClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int
        ) {
            adapter.listener?.handleReturnClick(goodsOrderBean, position)
        }

        /**
         * Seller's bt_one in RT_REFUND; opens return details.
         */
        private fun onReturnRefundSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_REFUND; opens return details.
         */
        private fun onReturnRefundBuyerLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_one in RT_APPLY; opens return details.
         */
        private fun onReturnApplyLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Seller's bt_one in RT_AGREE; opens return details.
         */
        private fun onReturnAgreeSaleLookInfo(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            isSaleOrder: Boolean
        ) {
            adapter.listener?.lookApplyForReturnInfoClick(goodsOrderBean, position, isSaleOrder)
        }

        /**
         * Buyer's bt_two in RT_CONFRIM_NEGOTIATE, bound only while attempts remain. It ends in
         * applyNegotiateRefundClick, the same method the RT_NEGO_REFUSE bt_two calls directly.
         */
        private fun onConfirmNegotiateRefundClick(
            adapter: OrderGoodsContentAdapter,
            goodsOrderBean: GoodsOrderBean,
            position: Int,
            refundCount: Int,
            remainCount: Int
        ) {
            adapter.listener?.applyNegotiateRefundClick(
                goodsOrderBean, position, refundCount, remainCount
            )
        }
    }
}
