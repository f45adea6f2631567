/*
 * Hosts the form for refusing a refund, a return or a negotiated refund. start packs the order and
 * a type string into the intent extras, and getFragment hands those extras unchanged to the
 * fragment as its arguments. componentInject then builds the Dagger component with that fragment
 * as the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

/**
 * @describe 有原因的申请退货 分三种情况，所以要共用一个界面
 */
class RefusedRefundActivity : TSActivity<RefusedRefundPresenter, RefusedRefundFragment>() {

    override fun getFragment(): RefusedRefundFragment {
        return RefusedRefundFragment.newInstance(intent.extras)
    }

    override fun componentInject() {
        DaggerRefusedRefundComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(RefusedRefundModule(mContanierFragment as RefusedRefundContract.View))
                .build()
                .inject(this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {

        /**
         * The fragment reads both keys as string literals, so a changed value here must be changed
         * there as well.
         */
        const val KEY_GOODS_ORDER = "bundle_refund_goods_order"

        const val KEY_REFUND_TYPE = "bundle_refund_type"

        /**
         * type defaults to "RF_APPLY". An explicit null is stored as null, and the fragment then
         * also falls back to "RF_APPLY".
         */
        fun start(context: Context, type: String? = "RF_APPLY", goodsOrderBean: GoodsOrderBean) {
            val bundle = Bundle()
            bundle.putParcelable(KEY_GOODS_ORDER, goodsOrderBean)
            bundle.putString(KEY_REFUND_TYPE, type)
            val intent = Intent(context, RefusedRefundActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
