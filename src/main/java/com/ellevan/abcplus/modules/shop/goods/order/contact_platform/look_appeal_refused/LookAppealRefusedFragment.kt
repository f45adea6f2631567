/*
 * Shows, read-only, an order's appeal together with the platform's refusal of it. initView takes
 * the order and flag from the arguments set by newInstance. initData then fills two sections
 * through one helper, fillAppealInfo, which toggles a title, a text and a photo grid for a given
 * bean. The appeal section uses the order's appeal, and the refusal section uses that appeal's
 * refusal_reason. Both fill methods depend on goodsOrder having been set in initView.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderAppealBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ChooseImageShowAdapter
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.recycleviewdecoration.GridDecoration
import com.zhy.adapter.recyclerview.CommonAdapter

class LookAppealRefusedFragment : TSFragment<LookAppealRefusedContract.Presenter?>(),
    LookAppealRefusedContract.View {
    private var goodsOrder: GoodsOrderBean? = null
    private var isSaleOrder = false

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_look_appeal_refused
    }

    override fun initView(rootView: android.view.View?) {
        super.initView(rootView)
        // Arguments are null when newInstance received no extras. The order then stays null, and
        // both fill methods return early.
        if (arguments != null) {
            goodsOrder = requireArguments().getParcelable("bundle_data_order")
            isSaleOrder = requireArguments().getBoolean("bundle_is_sale_order")
        }
    }

    override fun initData() {
        super.initData()
        //驳回原因
        fillRefusedReason()
        //申诉理由
        fillApplyAppeal()
    }

    /**
     * 填充申诉理由
     */
    private fun fillApplyAppeal() {
        // With no order or no appeal, the section's views are neither hidden nor filled, so they
        // keep their layout state.
        if (goodsOrder == null || goodsOrder!!.appeal == null){
            return
        }
        var tvApplyTitle = requireView().findViewById<TextView>(R.id.tv_apply_title)
        var tvApplyContent = requireView().findViewById<TextView>(R.id.tv_apply_content)
        var rvApplyList = requireView().findViewById<RecyclerView>(R.id.rv_apply_photo_list)
        fillAppealInfo(tvApplyTitle, tvApplyContent, rvApplyList, goodsOrder!!.appeal)
    }

    /**
     * 填充驳回理由
     */
    private fun fillRefusedReason() {
        //驳回原因
        if (goodsOrder == null || goodsOrder!!.appeal == null) {
            return
        }
        var tvRefusedTitle = requireView().findViewById<TextView>(R.id.tv_refused_title)
        var tvRefusedContent = requireView().findViewById<TextView>(R.id.tv_refused_content)
        var rvRefusedList = requireView().findViewById<RecyclerView>(R.id.rv_refused_photo_list)
        // refusal_reason has the same bean type as the appeal, so the refusal renders with the
        // same title, text and photo layout. A null reason hides all three refusal views.
        fillAppealInfo(tvRefusedTitle, tvRefusedContent, rvRefusedList, goodsOrder!!.appeal!!.refusal_reason)
    }

    /**
     * 填充申诉/驳回信息
     */
    private fun fillAppealInfo(
        tvTitle: TextView,
        tvContent: TextView,
        rvList: RecyclerView,
        appealBean: GoodsOrderAppealBean?) {
        // A null bean hides the whole section. Otherwise the title always shows, while the text
        // and the photos each hide when null or empty. For example, content "x" with no images
        // shows the title and text, and the grid is gone.
        if (appealBean == null) {
            tvTitle.visibility = android.view.View.GONE
            tvContent.visibility = android.view.View.GONE
            rvList.visibility = android.view.View.GONE
        } else {
            tvTitle.visibility = android.view.View.VISIBLE
            //照片
            if (appealBean.images.isNullOrEmpty()){
                rvList.visibility = android.view.View.GONE
            }else {
                rvList.visibility = android.view.View.VISIBLE
                // The non-null assertion relies on the isNullOrEmpty check just above.
                setupImageList(rvList, createImageAdapter(appealBean.images!!))
            }
            //文本
            if (appealBean.content.isNullOrEmpty()) {
                tvContent.visibility = android.view.View.GONE
            } else {
                tvContent.visibility = android.view.View.VISIBLE
                tvContent.text = appealBean.content
            }
        }
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun setCenterTitle(): String {
        return getString(R.string.appeal_refused_info)
    }

    private fun setupImageList(
        rvList: RecyclerView,
        adapter: CommonAdapter<ImageBean>
    ) {
        // Photos are laid out in spanCount (4) columns with a 10dp gap both horizontally and
        // vertically.
        rvList.layoutManager = GridLayoutManager(context, spanCount)
        val space = ConvertUtils.dp2px(context, 10f)
        rvList.addItemDecoration(GridDecoration(space, space))
        rvList.adapter = adapter
    }

    private fun createImageAdapter(list: List<out ImageBean>): CommonAdapter<ImageBean> {
        return ChooseImageShowAdapter(requireContext(), list, true)
    }

    companion object {
        const val spanCount = 4
        /**
         * The extras become the arguments as they are, so null extras yield a fragment with no
         * arguments, which initView tolerates.
         */
        fun newInstance(extras: Bundle?): LookAppealRefusedFragment {
            val fragment = LookAppealRefusedFragment()
            fragment.arguments = extras
            return fragment
        }
    }
}
