/*
 * Opens the screen for viewing a goods order's return, for either a buyer or a merchant. start()
 * packs the order and the merchant flag into the intent extras, getFragment() hands those extras
 * unchanged to LookReturnFragment, and componentInject() builds the Dagger graph with that
 * container fragment as the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LookReturnActivity : TSActivity<LookReturnPresenter, LookReturnFragment>() {

    /**
     * Wires the fragment in as LookReturnContract.View through LookReturnModule, on top of the
     * shared app component, then injects this activity.
     */
    override fun componentInject() {
        DaggerLookReturnComponent
                .builder()
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(LookReturnModule(this.mContanierFragment as LookReturnContract.View))
                .build()
                .inject(this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun doNothing() {}

    override fun getFragment(): LookReturnFragment {
        return LookReturnFragment.newInstance(intent.extras)
    }

    companion object {
        const val BUNDLE_REFUND_GOODS_ORDER = "bundle_refund_goods_order"
        // 是否商家
        const val BUNDLE_IS_MERCHANT = "bundle_is_merchant"

        /**
         * Both extras go into one bundle, so the fragment receives the order under
         * BUNDLE_REFUND_GOODS_ORDER and the flag under BUNDLE_IS_MERCHANT.
         */
        fun start(context: Context, isMerchant: Boolean, goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_REFUND_GOODS_ORDER, goodsOrderBean)
            bundle.putBoolean(BUNDLE_IS_MERCHANT, isMerchant)
            val intent = Intent(context, LookReturnActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
