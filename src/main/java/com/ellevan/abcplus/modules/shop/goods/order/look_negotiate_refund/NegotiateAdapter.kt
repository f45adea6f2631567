/*
 * Renders the negotiation entries of a refund. Each row shows the refusal reason and its images
 * when there is one, then the applicant's reason and images, then the price. The binding is in the
 * companion's bind, which takes the widgets directly and does not depend on a ViewHolder.
 * setupImages builds a four-column image grid, or hides the list when there are no images.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.NegotiateRefundBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.utils.ShopUtils
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class NegotiateAdapter(context: Context, datas: List<NegotiateRefundBean>) : CommonAdapter<NegotiateRefundBean>(context, R.layout.item_negotiate_view_for_adapter, datas) {

    /**
     * View ids come from cn.goodball.cut.R while the layout comes from com.ellevan.abcplus.R, so
     * these ids must exist in item_negotiate_view_for_adapter.
     */
    override fun convert(holder: ViewHolder, data: NegotiateRefundBean, position: Int) {
        bind(
            holder.getTextView(cn.goodball.cut.R.id.tv_refused_title),
            holder.getTextView(cn.goodball.cut.R.id.tv_refused_content),
            holder.getView(cn.goodball.cut.R.id.rv_refused_photo_list),
            holder.getTextView(cn.goodball.cut.R.id.tv_content),
            holder.getView(cn.goodball.cut.R.id.rv_photo_list),
            holder.getTextView(cn.goodball.cut.R.id.tv_refund_pric),
            data,
            mContext
        )
    }

    companion object {

        fun bind(
            tvRefusedTitle: TextView,
            tvRefusedContent: TextView,
            rvRefusedImgs: RecyclerView,
            tvApplyContent: TextView,
            rvApplyImgs: RecyclerView,
            tvPrice: TextView,
            data: NegotiateRefundBean,
            context: Context
        ) {
            // A null refusal_reason hides the whole refusal block; otherwise all three views are
            // made visible again, because a recycled row may have been hidden by an earlier entry.
            data.refusal_reason.let {
                if (it == null) {
                    tvRefusedTitle.visibility = View.GONE
                    tvRefusedContent.visibility = View.GONE
                    rvRefusedImgs.visibility = View.GONE
                } else {
                    tvRefusedTitle.visibility = View.VISIBLE
                    tvRefusedContent.visibility = View.VISIBLE
                    rvRefusedImgs.visibility = View.VISIBLE
                    tvRefusedContent.text = it.content ?: ""
                    // setupImages can still hide the refusal image list when it has no images,
                    // which overrides the VISIBLE set above.
                    setupImages(context, rvRefusedImgs, it.images)
                }
            }
            // A null reason shows empty text, so text left over from a recycled row is cleared.
            tvApplyContent.text = data.reason ?: ""
            setupImages(context, rvApplyImgs, data.images)
            // pay_amount and pay_score are formatted together with the score unit name, and the
            // same colour is used for both parts.
            tvPrice.text = ShopUtils.convertDisplayPriceWithColorForOrder(context, data.pay_amount, data.pay_score, SystemRepository.getGoldName(context), R.color.important_for_content, R.color.important_for_content)
        }

        /**
         * Shows imgs in a four-column grid with 10dp spacing, or hides recyclerView when imgs is
         * null or empty; the layout manager and adapter are replaced on every call.
         */
        fun setupImages(context: Context, recyclerView: RecyclerView, imgs: List<ImageBean>?) {
            imgs?.let {
                if (it.isNotEmpty()) {

                    recyclerView.visibility = View.VISIBLE
                    val mGridSpaceItemDecoration = ConvertUtils.dp2px(context, 10F)
                    recyclerView.layoutManager = GridLayoutManager(context, 4)
                    // recycled rows keep their decoration, so add it only once
                    if (recyclerView.itemDecorationCount == 0) {
                        recyclerView.addItemDecoration(GridDecoration(mGridSpaceItemDecoration, mGridSpaceItemDecoration))
                    }
                    recyclerView.adapter = ChooseImageShowAdapter(context, imgs,true )
                    // Returning here means the GONE below runs only for null or empty lists.
                    return
                }
            }
            recyclerView.visibility = View.GONE
        }

    }
}
