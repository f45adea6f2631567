/*
 * initView reads the arguments before calling super.initView. initData fills in the refund's
 * reason and price and subscribes both buttons, and each button reads goodsOrder and type at the
 * moment it is tapped. agreeSuccessed is the presenter's success callback.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address.RefundInputAddressActivity
import com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused.RefusedRefundActivity
import com.ellevan.abcplus.utils.ShopUtils
import com.evratix.baseproject.base.TSFragment
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

/**
 * Shows the buyer's reason and amount. Agreeing to a refund calls the server at once; agreeing to
 * a return first asks for the return address; refusing opens the refusal screen. Those screens
 * close this one when they succeed.
 */
class HandleRefundFragment : TSFragment<HandleRefundContract.Presenter>(), HandleRefundContract.View {

    private var goodsOrder: GoodsOrderBean? = null

    /**
     * Only the exact string "RT_APPLY" switches the title and the agree button to the return flow.
     * Any other value, including a missing argument, is handled as a refund.
     */
    private var type: String = "RF_APPLY"

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_handle_refund
    }

    override fun setCenterTitle(): String {
        return getString(if (type == "RT_APPLY") R.string.handle_return_title else R.string.handle_refund_title)
    }

    override fun setUseSatusbar(): Boolean {
        return false
    }

    override fun initView(rootView: View?) {
        arguments?.let {
            goodsOrder = it.getParcelable(HandleRefundActivity.KEY_GOODS_ORDER)
            type = it.getString(HandleRefundActivity.KEY_REFUND_TYPE) ?: "RF_APPLY"
        }
        super.initView(rootView)
    }

    override fun initData() {
        super.initData()
        val root = requireView()
        // With no order, or an order without a refund, the reason and price views keep their
        // layout text, but the buttons are still wired.
        goodsOrder?.refund?.let {
            root.findViewById<TextView>(R.id.tv_content).text = it.reason ?: ""
            // The price combines the cash amount and the score amount, labelled with the currency
            // name returned by SystemRepository.getGoldName.
            root.findViewById<TextView>(R.id.tv_refund_pric).text = ShopUtils.convertDisplayPriceWithColorForOrder(context,
                    it.pay_amount, it.pay_score, SystemRepository.getGoldName(requireContext().applicationContext),
                    R.color.important_for_content, R.color.important_for_content)
        }
        // throttleFirst ignores taps for one second after an accepted tap, so a double tap sends
        // one request. bindToLifecycle ends the subscription together with the fragment.
        RxView.clicks(root.findViewById(R.id.tv_agree))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    // A tap made while no order is set does nothing.
                    val order = goodsOrder ?: return@subscribe
                    if (type == "RT_APPLY") {
                        RefundInputAddressActivity.launch(mActivity, order)
                    } else {
                        mPresenter.agreeRefund(order)
                    }
                }
        RxView.clicks(root.findViewById(R.id.tv_refuse))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe {
                    goodsOrder?.let { RefusedRefundActivity.start(mActivity, type, it) }
                }
    }

    override fun agreeSuccessed() {
        mActivity.finish()
    }

    companion object {
        fun newInstance(bundle: Bundle?): HandleRefundFragment {
            val fragment = HandleRefundFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
