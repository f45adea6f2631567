/*
 * Hosts the seller's refund-handling fragment. start packs the order and the request type into the
 * intent extras, and getFragment passes those extras unchanged to the fragment. componentInject
 * builds the Dagger component with that fragment as the contract view, which the presenter's
 * constructor then receives.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

/**
 * @describe 卖家处理退款/退货申请
 */
class HandleRefundActivity : TSActivity<HandleRefundPresenter, HandleRefundFragment>() {

    override fun getFragment(): HandleRefundFragment {
        return HandleRefundFragment.newInstance(intent.extras)
    }

    /**
     * This relies on mContanierFragment already holding the fragment from getFragment, because the
     * cast to HandleRefundContract.View throws on anything else, including null.
     */
    override fun componentInject() {
        DaggerHandleRefundComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .handleRefundModule(HandleRefundModule(mContanierFragment as HandleRefundContract.View))
                .build()
                .inject(this)
    }

    companion object {

        /**
         * Both keys are read back in HandleRefundFragment.initView, so a renamed key must change
         * in both places.
         */
        const val KEY_GOODS_ORDER = "bundle_refund_goods_order"

        const val KEY_REFUND_TYPE = "bundle_refund_type"

        /** type is the buyer's request: "RF_APPLY" (refund) or "RT_APPLY" (return). */
        fun start(context: Context, type: String, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putParcelable(KEY_GOODS_ORDER, goodsOrderBean)
            bundle.putString(KEY_REFUND_TYPE, type)
            val intent = Intent(context, HandleRefundActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
