/*
 * Shows the detail page of a return request on a goods order: shipping entries, the return
 * address, the applicant's and the refusal photos, the refund amount and the action buttons for
 * merchant or buyer. initView reads the order and the role from the fragment arguments, and
 * initData builds every section from that order, so if it is null most sections keep their layout
 * state. The two photo adapters must exist before initRefundInfo fills their lists. Button taps go
 * to the presenter or start the express-input and logistic-detail activities. A timed-out success
 * snackbar carrying the handle_success text finishes the host activity.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputActivity
import com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_look_return.*

/**
 * 查看退货详情页
 *
 */
class LookReturnFragment : TSFragment<LookReturnContract.Presenter>(), LookReturnContract.View {
    // Null until initView reads it from the arguments; the click handlers dereference it with !!,
    // so they assume an order was passed in.
    private var goodsOrder: GoodsOrderBean? = null // 订单详情

    /**
     * 是否是商家，还是用户
     */
    private var isMerchant: Boolean = false

    // Backing list shared with mLogicticsCommonAdapter, which reads this same instance; filled
    // once in initLogisticsList.
    private val expresses = arrayListOf<ExpressInfoBean>()
    // Assigned only when the refund has at least one express entry; otherwise it stays
    // uninitialized and must not be read.
    private lateinit var mLogicticsCommonAdapter: CommonAdapter<ExpressInfoBean>
    // Starts empty when its adapter is created and is filled later by initRefundInfo, which then
    // notifies the adapter.
    private val refusedImages = arrayListOf<ImageBean>()
    private lateinit var mRefusedCommonAdapter: CommonAdapter<ImageBean>
    // Same pattern as refusedImages: created empty, then filled from refund.images in
    // initRefundInfo.
    private val applyImages = arrayListOf<ImageBean>()
    private lateinit var mApplyCommonAdapter: CommonAdapter<ImageBean>
    private lateinit var mLogicticsManager: LinearLayoutManager
    private lateinit var mApplyGridLayoutManager: GridLayoutManager

    // Each row shows the company name and tracking number; tapping "look" opens the logistics
    // detail with this entry, the order and the merchant flag.
    private fun createLogisticsAdapter(): CommonAdapter<ExpressInfoBean> {
        return object : CommonAdapter<ExpressInfoBean>(context, R.layout.item_order_express, expresses) {
            @SuppressLint("CheckResult")
            override fun convert(holder: ViewHolder, data: ExpressInfoBean, position: Int) {
                val tvLogisticsInfo = holder.getView<TextView>(cn.goodball.cut.R.id.tv_express_info)
                val tvTitle = holder.getTextView(cn.goodball.cut.R.id.tv_title)
                val tvLook = holder.getTextView(cn.goodball.cut.R.id.tv_look)
                tvTitle.text = data.company.name
                tvLogisticsInfo.text = data.number
                // throttleFirst keeps only the first tap in each one-second window, so a quick
                // double tap opens the detail screen once.
                RxView.clicks(tvLook).throttleFirst(1, TimeUnit.SECONDS).subscribe {
                    LogisticListDetailActivity.start(requireContext(), data, goodsOrder!!, true, isMerchant)
                }
            }
        }
    }

    override fun getBodyLayoutId(): Int = R.layout.fragment_look_return

    // Order matters: both photo-list initializers run before initRefundInfo because it calls
    // notifyDataSetChanged on their lateinit adapters; swapping them would throw
    // UninitializedPropertyAccessException.
    override fun initData() {
        super.initData()
        initLogisticsList()
        initReceiverAddress()
        initRefusedPhotoList()
        initApplyPhotoList()
        initRefundInfo()
        initActionButtons()
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Without arguments goodsOrder stays null and isMerchant false, so the page acts as the
        // buyer's view with no order data.
        if (arguments != null) {
            goodsOrder = requireArguments().getParcelable("bundle_refund_goods_order")
            isMerchant = requireArguments().getBoolean("bundle_is_merchant")
        }
    }

    override fun setCenterTitle(): String = getString(R.string.order_look_return_info)

    override fun setUseSatusbar(): Boolean = false

    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        // Only a SUCCESS prompt whose message equals the handle_success string closes the screen;
        // other prompts just dismiss.
        if (prompt == Prompt.SUCCESS && getString(R.string.handle_success) == message) {
            mActivity.finish()
        }
    }

    /**
     * 物流
     */
    private fun initLogisticsList() {
        goodsOrder?.run {
            // isNullOrEmpty treats a null list and an empty list the same, hiding both the header
            // and the list.
            if (!refund.expresses.isNullOrEmpty()) {
                tv_buyyer_send_goods_info.visibility = View.VISIBLE
                rv_logistics_list.visibility = View.VISIBLE
                mLogicticsManager = LinearLayoutManager(context)
                val space = ConvertUtils.dp2px(context, 10f)
                rv_logistics_list.layoutManager = mLogicticsManager
                rv_logistics_list.addItemDecoration(GridDecoration(space, space))
                // Already checked non-empty above; the safe call is there only because the
                // property is nullable.
                refund.expresses?.run {
                    expresses.addAll(this)
                }
                mLogicticsCommonAdapter = createLogisticsAdapter()
                rv_logistics_list.adapter = mLogicticsCommonAdapter
            } else {
                tv_buyyer_send_goods_info.visibility = View.GONE
                rv_logistics_list.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化按钮
     */
    @SuppressLint("CheckResult")
    private fun initActionButtons() {
        // These two status strings decide which buttons are bound; with any other status neither
        // branch changes the handle panel.
        val isToBeShipped = "RT_APPLY" == goodsOrder?.status
        val afterSale = "RT_SENDOUT" == goodsOrder?.status
        // Merchant with RT_SENDOUT: negotiate goes straight to the presenter, while
        // agree-and-refund first shows a confirm popup and calls the presenter only on confirm.
        if (isMerchant) {
            if (afterSale) {
                ll_merchant_handle.visibility = View.VISIBLE
                ll_merchant_handle_container.visibility = View.VISIBLE
                tv_cancle_return.visibility = View.GONE
                RxView.clicks(tv_negotiate_refund).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe {
                            mPresenter.openNegotiateRefund(goodsOrder!!)
                        }
                RxView.clicks(tv_agree_and_refund).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe {
                            // 同意并退款
                            showConfirmTipPopupWindow(getString(R.string.handle_tip),
                                    true, getString(R.string.agree_return_tip_content),
                                    true, getString(R.string.sure),
                                    { mPresenter.sureRecievedAndRefund(goodsOrder!!) },
                                    true)
                        }
            }
        } else {
            // Buyer with RT_APPLY: only the withdraw button is shown; the merchant container is
            // hidden.
            if (isToBeShipped) {
                ll_merchant_handle.visibility = View.VISIBLE
                tv_cancle_return.visibility = View.VISIBLE
                tv_intercept_refund.visibility = View.GONE
                ll_merchant_handle_container.visibility = View.GONE
                RxView.clicks(tv_cancle_return).throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe {
                            // 撤回退货申请
                            mPresenter.cancleReturnApply(goodsOrder!!)
                        }
            }
            // Bound for every buyer whatever the status; whether the button is visible is decided
            // in initReceiverAddress.
            RxView.clicks(tv_input_logistic_order).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe {
                        val orders = arrayListOf<GoodsOrderBean>()
                        orders.add(goodsOrder!!)
                        // The input screen receives a one-item list holding this order plus its
                        // id.
                        ExpressInputActivity.start(requireContext(), null, orders,goodsOrder!!.id, true)
                    }
        }
    }

    /**
     * 退款信息
     */
    private fun initRefundInfo() {
        // ShopUtils fills the goods summary block from the whole order.
        goodsOrder?.run {
            ShopUtils.updateGoodsOrderInfo(this, cl_goods_info_container)
            refund?.run {
                tv_content.text = reason ?: ""
                // 退货原因，照片等
                if (!images.isNullOrEmpty()) {
                    rv_photo_list.visibility = View.VISIBLE
                    applyImages.addAll(images)
                    mApplyCommonAdapter.notifyDataSetChanged()
                } else {
                    rv_photo_list.visibility = View.GONE
                }
                // 实际退款
                tv_refund_pric.text = ShopUtils.convertDisplayPriceWithColorForOrder(context, pay_amount, pay_score
                        , SystemRepository.getGoldName(requireContext().applicationContext),
                        R.color.important_for_content, R.color.important_for_content)
                // The refusal section appears only when refusal_reason is set; within it the photo
                // grid is hidden when there are no images.
                if (refusal_reason != null) {
                    //驳回理由
                    tv_refused_title.visibility = View.VISIBLE
                    tv_refused_content.visibility = View.VISIBLE
                    tv_refused_content.text = refusal_reason.content ?: ""
                    if (!refusal_reason.images.isNullOrEmpty()) {
                        rv_refused_photo_list.visibility = View.VISIBLE
                        refusedImages.addAll(refusal_reason.images)
                        mRefusedCommonAdapter.notifyDataSetChanged()
                    } else {
                        rv_refused_photo_list.visibility = View.GONE
                    }
                } else {
                    tv_refused_title.visibility = View.GONE
                    tv_refused_content.visibility = View.GONE
                    rv_refused_photo_list.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 退货地址
     */
    private fun initReceiverAddress() {
        goodsOrder?.run {
            // Hidden for merchants and once the refund already records a shipment, e.g.
            // expresses_count 1 gives GONE, 0 for a buyer gives VISIBLE.
            tv_input_logistic_order.visibility = if (isMerchant || refund.expresses_count > 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (this.refund.address != null) {
                cl_merchant_info.visibility = View.VISIBLE
                val merchantAddress = this.refund.address
                tv_receiver_name.text = merchantAddress.name ?: ""
                tv_receiver_phone.text = merchantAddress.phone ?: ""
                // Parts are joined with no separator; a null part becomes empty, so a missing city
                // simply drops out of the string.
                tv_receiver_address.text =
                        (merchantAddress.province ?: "") + (merchantAddress.city
                                ?: "") + (merchantAddress.county ?: "") + (merchantAddress.detail
                                ?: "")
            } else {
                cl_merchant_info.visibility = View.GONE
            }
        }
    }

    /**
     * 拒绝退货凭证 照片列表
     */
    fun initRefusedPhotoList() {
        // 10 dp is converted to pixels for both gaps of the grid decoration.
        val space = ConvertUtils.dp2px(context, 10f)
        // spanCount (4) photos per row.
        rv_refused_photo_list.layoutManager = GridLayoutManager(context, spanCount)
        rv_refused_photo_list.addItemDecoration(GridDecoration(space, space))
        mRefusedCommonAdapter = ChooseImageShowAdapter(requireContext(), refusedImages, true)
        rv_refused_photo_list.adapter = mRefusedCommonAdapter
    }

    /**
     * 申请退货凭证
     */
    private fun initApplyPhotoList() {
        // Kept in a field, unlike the refusal grid's manager, though both use the same span count.
        mApplyGridLayoutManager = GridLayoutManager(context, spanCount)
        val space = ConvertUtils.dp2px(context, 10f)
        rv_photo_list.layoutManager = mApplyGridLayoutManager
        rv_photo_list.addItemDecoration(GridDecoration(space, space))
        mApplyCommonAdapter = ChooseImageShowAdapter(requireContext(), applyImages, true)
        rv_photo_list.adapter = mApplyCommonAdapter
    }

    companion object {
        /**
         * Column count shared by the refusal and application photo grids.
         */
        const val spanCount = 4

        /**
         * Callers should put the order under bundle_refund_goods_order and the role under
         * bundle_is_merchant; a null bundle leaves the defaults.
         */
        fun newInstance(extras: Bundle?): LookReturnFragment {
            val fragment = LookReturnFragment()
            fragment.arguments = extras
            return fragment
        }
    }

}
