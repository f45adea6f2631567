/*
 * Shows an order's sub-orders as a list. OrderSnapshotActivity.start stores the order under
 * "bundle_data_order", and newInstance attaches that bundle as arguments. initView reads the order
 * back and then builds the list. setupGoodsList needs both the inflated view and goodsOrderBean,
 * so it must run after the assignment in initView.
 */
package com.ellevan.abcplus.modules.shop.goods.snapshot.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContanerContract
import com.evratix.baseproject.base.TSFragment
import com.evratix.common.utils.recycleviewdecoration.LinearDecoration
import com.evratix.commonconfig.widget.NoPullRecycleView

class OrderSnapshortFragment : TSFragment<GoodsDetailContanerContract.Presenter>() {
    /**
     * Set only in initView, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var goodsOrderBean: GoodsOrderBean
    override fun getBodyLayoutId(): Int = R.layout.fragment_order_snapshot

    override fun setCenterTitle(): String = getString(R.string.order_snapshot)

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // requireArguments throws if no bundle was attached. A missing or null order under the key
        // falls back to an empty GoodsOrderBean instead of failing.
        goodsOrderBean = requireArguments().getParcelable("bundle_data_order") ?: GoodsOrderBean()
        setupGoodsList()
    }

    fun setupGoodsList() {
        val recycleView = requireView().findViewById<NoPullRecycleView>(R.id.rv_goods)
        recycleView.layoutManager = LinearLayoutManager(context)
        val space = resources.getDimensionPixelOffset(R.dimen.spacing_big_large)
        // Only the first spacing argument is non-zero.
        recycleView.addItemDecoration(LinearDecoration(space, 0, 0, 0))
        recycleView.adapter = (OrderSnapShotGoodsAdapter(requireContext(), goodsOrderBean.sub_orders))
    }

    companion object {
        fun newInstance(bundle: Bundle?): OrderSnapshortFragment {
            val fragment = OrderSnapshortFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
