/*
 * Opens the logistics detail screen for one shipment of a goods order. `start` packs the express
 * info, the order and two flags into extras. `getFragment` passes those extras unchanged to
 * `LogisticListDetailFragment`, which reads them under the same keys.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LogisticListDetailActivity : TSActivity<LogisticListDetailPresenter, LogisticListDetailFragment>() {

    override fun componentInject() {
    }

    /**
     * The fragment's arguments are exactly the intent extras, so any key added in `start` is
     * visible to the fragment.
     */
    override fun getFragment(): LogisticListDetailFragment =
        LogisticListDetailFragment.newInstance(intent.extras)

    companion object {
        // Both flags default to false. The fragment then treats the shipment as an ordinary,
        // non-refund one opened by a non-merchant.
        fun start(
            context: Context,
            expressInfoBean: ExpressInfoBean,
            goodsOrderBean: GoodsOrderBean,
            isRefundExpress: Boolean = false,
            isMerchant: Boolean = false
        ) {
            val starter = Intent(context, LogisticListDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(LogisticListDetailFragment.EXPRESS_INFO_KEY, expressInfoBean)
            bundle.putParcelable(LogisticListDetailFragment.GOODS_ORDER_KEY, goodsOrderBean)
            bundle.putBoolean(LogisticListDetailFragment.IS_REFUND_EXPRESS_KEY, isRefundExpress)
            bundle.putBoolean(LogisticListDetailFragment.IS_MERCHANT_KEY, isMerchant)
            starter.putExtras(bundle)
            context.startActivity(starter)
        }
    }
}
