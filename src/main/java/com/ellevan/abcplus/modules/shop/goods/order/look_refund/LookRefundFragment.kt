/*
 * Shows a read-only summary of a refund: goods info, the apply reason and photos, the refund
 * amount, and any refusal reason with its photos. initView reads the order and merchant flag from
 * the arguments. initData then sets up the cancel button, builds both photo grids and fills in the
 * refund data. A successful cancel comes back as a success snack, and the screen closes when that
 * snack times out.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.ellevan.abcplus.utils.ShopUtils
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView
import com.zhy.adapter.recyclerview.CommonAdapter

import java.util.concurrent.TimeUnit

/**
 * @Describe 查看退款信息
 *
 */
class LookRefundFragment : TSFragment<LookRefundContract.Presenter>(), LookRefundContract.View {
    /**
     * Stays null if the arguments are missing. Each binding step then skips its work.
     */
    var goodsOrder: GoodsOrderBean? = null
    var isMerchant = false
    /**
     * This list backs mRefusedCommonAdapter; applyImages backs mApplyCommonAdapter. The lists are
     * filled in place and the adapters are told afterwards.
     */
    private val refusedImages = ArrayList<ImageBean>()
    private lateinit var mRefusedCommonAdapter: CommonAdapter<ImageBean>
    private val applyImages = ArrayList<ImageBean>()
    private lateinit var mApplyCommonAdapter: CommonAdapter<ImageBean>
    private lateinit var mApplyGridLayoutManager: GridLayoutManager
    private lateinit var mRefusedGridLayoutManager: GridLayoutManager
    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_look_refund
    }

    /**
     * The order matters. bindRefundInfo calls notifyDataSetChanged on the lateinit adapters, so
     * calling it before initRecyclerViews would throw UninitializedPropertyAccessException.
     */
    override fun initData() {
        super.initData()
        setupCancelButton()
        initRecyclerViews()
        bindRefundInfo()
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        if (arguments != null) {
            goodsOrder = requireArguments().getParcelable(LookRefundActivity.REFUND_GOODS_ORDER_KEY)
            isMerchant = requireArguments().getBoolean(LookRefundActivity.IS_MERCHANT_KEY)
        }
    }

    override fun setCenterTitle(): String {
        return getString(R.string.order_look_refund_info)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    /**
     * Closes the screen only for the success message that the presenter shows after a cancel.
     * Other success or error snacks leave it open.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt?, message: String?) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        if (prompt == Prompt.SUCCESS && getString(R.string.handle_success) == message) {
            mActivity.finish()
        }
    }

    /**
     * 处理取消按钮
     */
    private fun setupCancelButton() {
        // A null order gives a null status, which never equals "RF_APPLY". That makes the later
        // goodsOrder!! non-null. Merchants never get the button.
        if (!isMerchant && "RF_APPLY" == goodsOrder?.status) {
            val container: LinearLayout = requireView().findViewById(R.id.ll_cancle_refund)
            container.visibility = View.VISIBLE
            val cancleRefundText: TextView = requireView().findViewById(R.id.tv_cancle_refund)
            RxView.clicks(cancleRefundText)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe { mPresenter.cancleRefundApply(goodsOrder!!) }
        }
    }

    /**
     * 初始化RecyclerView处理
     */
    private fun initRecyclerViews() {
        // Each grid gets its own layout manager, because one RecyclerView cannot share a manager
        // with another. With SPAN_COUNT 4, five photos fill two rows laid out as 4 and 1.
        mApplyGridLayoutManager = GridLayoutManager(context, SPAN_COUNT)
        mRefusedGridLayoutManager = GridLayoutManager(context, SPAN_COUNT)

        // The same spacing is used both horizontally and vertically in both grids.
        val horizontalSpace: Int = ConvertUtils.dp2px(context, 10f)

        // 处理被拒理由的照片列表
        val refusedRecycle: NoPullRecycleView = requireView().findViewById(R.id.rv_refused_photo_list)
        refusedRecycle.layoutManager = mRefusedGridLayoutManager
        refusedRecycle.addItemDecoration(GridDecoration(horizontalSpace, horizontalSpace))
        // Both adapters hold references to the lists, so later addAll calls plus
        // notifyDataSetChanged show the photos.
        mRefusedCommonAdapter = ChooseImageShowAdapter(requireContext(), refusedImages, true)
        refusedRecycle.adapter = mRefusedCommonAdapter

        // 处理申请理由的照片列表
        val applyRecycle: NoPullRecycleView = requireView().findViewById(R.id.rv_photo_list)
        applyRecycle.layoutManager = mApplyGridLayoutManager
        applyRecycle.addItemDecoration(GridDecoration(horizontalSpace, horizontalSpace))
        mApplyCommonAdapter = ChooseImageShowAdapter(requireContext(), applyImages, true)
        applyRecycle.adapter = mApplyCommonAdapter
    }

    /**
     * 绑定订单商品和退货信息
     */
    private fun bindRefundInfo() {
        goodsOrder?.run {
            // 绑定商品信息
            ShopUtils.updateGoodsOrderInfo(this, view?.findViewById<ConstraintLayout>(R.id.cl_goods_info_container))
            // Without a refund, only the goods info is bound and the rest of the layout stays at
            // its defaults.
            refund?.run {
                // 显示申请理由
                requireView().findViewById<TextView>(R.id.tv_content).text = reason ?: ""
                // 显示申请介绍图片
                if (!images.isNullOrEmpty()) {
                    // The list is appended to, not replaced; it starts empty because this runs
                    // once from initData.
                    requireView().findViewById<NoPullRecycleView>(R.id.rv_photo_list).visibility = View.VISIBLE
                    applyImages.addAll(images)
                    mApplyCommonAdapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<NoPullRecycleView>(R.id.rv_photo_list).visibility = View.GONE
                }
                // 显示退款金额
                requireView().findViewById<TextView>(R.id.tv_refund_pric).text =
                    ShopUtils.convertDisplayPriceWithColorForOrder(context, pay_amount, pay_score, SystemRepository.getGoldName(requireContext().applicationContext), R.color.important_for_content, R.color.important_for_content)

                // 显示拒绝理由
                if (refusal_reason != null) {
                    // A refusal with no photos still shows the title and content, while the photo
                    // grid is hidden below.
                    requireView().findViewById<TextView>(R.id.tv_refused_title).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_refused_content).visibility = View.VISIBLE
                    requireView().findViewById<NoPullRecycleView>(R.id.rv_refused_photo_list).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_refused_content).text = refusal_reason.content ?: ""
                    // 拒绝的照片说明
                    if (!refusal_reason.images.isNullOrEmpty()) {
                        refusedImages.addAll(refusal_reason.images)
                        mRefusedCommonAdapter.notifyDataSetChanged()
                    } else {
                        requireView().findViewById<NoPullRecycleView>(R.id.rv_refused_photo_list).visibility =
                            View.GONE
                    }
                } else {
                    // Without a refusal, all three refusal views are hidden together.
                    requireView().findViewById<TextView>(R.id.tv_refused_title).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_refused_content).visibility = View.GONE
                    requireView().findViewById<NoPullRecycleView>(R.id.rv_refused_photo_list).visibility = View.GONE
                }
            }
        }
    }

    fun initListeners() {

    }

    companion object {
        const val SPAN_COUNT = 4

        /**
         * Any extras Bundle is accepted as the arguments; a null Bundle leaves goodsOrder null and
         * isMerchant false.
         */
        fun newInstance(extras: Bundle?): LookRefundFragment {
            val fragment = LookRefundFragment()
            fragment.arguments = extras
            return fragment
        }
    }
}
