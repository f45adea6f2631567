/*
 * initView reads the order and the merchant flag from the arguments. initData wires the agree and
 * refuse buttons, draws the passed order at once, and then asks the presenter for a fresh copy by
 * id. That copy returns through updateOrderInfo and replaces goodsOrder, so later taps act on the
 * newer order.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused.RefusedRefundActivity
import com.evratix.baseproject.base.TSFragment
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/**
 * @Describe 查看协商退货：卖家提出的协商金额与原因；买家可同意或拒绝
 */
class LookNegotiateReturnFragment : TSFragment<LookNegotiateReturnContract.Presenter>(), LookNegotiateReturnContract.View {

    private var goodsOrder: GoodsOrderBean? = null

    /**
     * When true, the answer buttons stay hidden whatever the order status.
     */
    private var isMerchant = false

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_look_negotiate_return
    }

    override fun setCenterTitle(): String {
        return getString(R.string.look_negotiate_return_title)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun initView(rootView: View?) {
        arguments?.let {
            goodsOrder = it.getParcelable(LookNegotiateReturnActivity.bundleRefundGoodsOrder)
            isMerchant = it.getBoolean(LookNegotiateReturnActivity.bundleIsMerchant)
        }
        super.initView(rootView)
    }

    override fun initData() {
        super.initData()
        val root = requireView()
        // Agreeing goes straight to the presenter with the current order. Refusing opens the
        // refusal screen with the fixed type "TYPE_NEGO_REFUND" rather than the order's own
        // request type.
        RxView.clicks(root.findViewById(R.id.tv_agree))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { goodsOrder?.let { mPresenter.agreeRefund(it) } }
        RxView.clicks(root.findViewById(R.id.tv_refuse))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe { goodsOrder?.let { RefusedRefundActivity.start(mActivity, "TYPE_NEGO_REFUND", it) } }
        goodsOrder?.let {
            updateOrderInfo(it)
            mPresenter.getOrderInfo(it.id)
        }
    }

    /** Shows the newest negotiation; only the buyer answers one that is still open. */
    override fun updateOrderInfo(goodsOrderBean: GoodsOrderBean) {
        goodsOrder = goodsOrderBean
        // A result that arrives after the view is destroyed only updates goodsOrder.
        val root = view ?: return
        // Only the first entry of negotiates is drawn. With none, the method stops after setting
        // the buttons' visibility and leaves the detail views untouched.
        val negotiate = goodsOrderBean.refund?.negotiates?.firstOrNull()
        // Example: isMerchant false with status "RT_NEGO_APPLY" shows the buttons, while the same
        // order with isMerchant true, or any other status, hides them.
        root.findViewById<View>(R.id.ll_handle).visibility =
                if (!isMerchant && goodsOrderBean.status == "RT_NEGO_APPLY") View.VISIBLE else View.GONE
        negotiate ?: return
        NegotiateAdapter.bind(
                root.findViewById<TextView>(R.id.tv_refused_title),
                root.findViewById<TextView>(R.id.tv_refused_content),
                root.findViewById<RecyclerView>(R.id.rv_refused_photo_list),
                root.findViewById<TextView>(R.id.tv_content),
                root.findViewById<RecyclerView>(R.id.rv_photo_list),
                root.findViewById<TextView>(R.id.tv_refund_pric),
                negotiate,
                requireContext()
        )
    }

    companion object {
        fun newInstance(bundle: Bundle?): LookNegotiateReturnFragment {
            val fragment = LookNegotiateReturnFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
