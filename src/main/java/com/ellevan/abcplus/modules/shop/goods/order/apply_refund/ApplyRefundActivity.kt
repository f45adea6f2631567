/*
 * Hosts ApplyRefundFragment with a presenter built by Dagger. The companion start() is the entry
 * point: it packs the order and the refund type into extras, which getFragment forwards to the
 * fragment. onActivityResult only calls super.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class ApplyRefundActivity : TSActivity<ApplyRefundPresenter, ApplyRefundFragment>() {


    override fun componentInject() {
        DaggerApplyRefundComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .applyRefundModule(ApplyRefundModule(mContanierFragment as ApplyRefundContract.View))
                .build()
                .inject(this)
    }

    fun onReloadData() {

    }


    override fun getFragment(): ApplyRefundFragment {
        return ApplyRefundFragment.newInstance(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    companion object {
        /**
         * These are the keys under which start stores its extras. Any code reading those extras
         * must use the same constants.
         */
        const val KEY_REFUND_TYPE = "bundle_refund_type"// 申请售后类型
        const val KEY_REFUND_GOODS_ORDER = "bundle_refund_goods_order"

        /**
         * type becomes "RF_APPLY" only when the argument is omitted. Passing null explicitly
         * stores null under KEY_REFUND_TYPE.
         */
        fun start(context: Context, type: String? = "RF_APPLY", goodsOrderBean: GoodsOrderBean) {
            val extras = Bundle()
            // putParcelable requires GoodsOrderBean to be Parcelable.
            extras.putParcelable(KEY_REFUND_GOODS_ORDER, goodsOrderBean)
            extras.putString(KEY_REFUND_TYPE, type)
            val intent = Intent(context, ApplyRefundActivity::class.java)
            intent.putExtras(extras)
            context.startActivity(intent)
        }
    }
}
