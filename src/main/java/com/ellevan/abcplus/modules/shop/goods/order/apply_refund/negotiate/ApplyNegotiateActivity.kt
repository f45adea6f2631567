/*
 * Opens the negotiation screen for a goods order and hosts its fragment. start puts the order in a
 * bundle, the fragment receives the activity's extras unchanged, and componentInject wires the
 * presenter through Dagger with the hosted fragment as the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class ApplyNegotiateActivity : TSActivity<ApplyNegotiatePresenter, ApplyNegotiateFragment>() {
    override fun getFragment(): ApplyNegotiateFragment {
        return ApplyNegotiateFragment.newInstance(intent.extras)
    }

    override fun componentInject() {
        // The module receives mContanierFragment, so the fragment must already exist when
        // injection runs.
        DaggerApplyNegotiateComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .applyNegotiateModule(ApplyNegotiateModule(mContanierFragment))
                .build()
                .inject(this)
    }

    fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val BUNDLE_KEY_GOODS_ORDER = "bundle_refund_goods_order"

        /**
         * Receivers read the order back from the extras under BUNDLE_KEY_GOODS_ORDER.
         */
        fun start(context: Context, goodsOrderBean: GoodsOrderBean) {
            val b = Bundle()
            b.putParcelable(BUNDLE_KEY_GOODS_ORDER, goodsOrderBean)
            val intent = Intent(context, ApplyNegotiateActivity::class.java)
            intent.putExtras(b)
            context.startActivity(intent)
        }
    }
}
