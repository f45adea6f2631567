/*
 * Opens a screen showing an order's refund details and builds its dependencies. start packs the
 * order as a Parcelable and the merchant flag into the Intent extras. getFragment passes those
 * extras to the fragment as its arguments. componentInject builds the Dagger component around that
 * fragment, which lets the presenter be injected.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LookRefundActivity : TSActivity<LookRefundPresenter, LookRefundFragment>() {
    override fun componentInject() {
        // The cast works because getFragment returns a LookRefundFragment, and that class
        // implements LookRefundContract.View; the module then hands it to the presenter.
        DaggerLookRefundComponent.builder()
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(LookRefundModule(mContanierFragment as LookRefundContract.View))
                .build()
                .inject(this)
    }

    fun initListener() {
    }

    override fun getFragment(): LookRefundFragment {
        // Passes the extras through unchanged, so the fragment reads the same keys that start
        // wrote.
        return LookRefundFragment.newInstance(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * These keys are shared with LookRefundFragment.initView, so renaming one side stops the
         * order and flag from being found.
         */
        const val REFUND_GOODS_ORDER_KEY = "bundle_refund_goods_order"
        const val IS_MERCHANT_KEY = "bundle_is_merchant"

        /**
         * If isMerchant is true, the fragment hides the cancel-refund button.
         */
        fun start(context: Context, isMerchant: Boolean, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putParcelable(
                REFUND_GOODS_ORDER_KEY,
                goodsOrderBean
            )
            bundle.putBoolean(IS_MERCHANT_KEY, isMerchant)
            val intent = Intent(context, LookRefundActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
