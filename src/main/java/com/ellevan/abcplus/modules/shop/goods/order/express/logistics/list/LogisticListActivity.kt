/*
 * Hosts LogisticListFragment, which receives the intent extras unchanged as its arguments. start
 * packs the order and the merchant flag into those extras. The injection hooks are empty because
 * the fragment builds its own component.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.evratix.baseproject.base.TSActivity

class LogisticListActivity : TSActivity<LogisticListPresenter?, LogisticListFragment?>(){

    companion object {
        fun start(context: Context, goodsOrderBean: GoodsOrderBean, isMerchant: Boolean = false) {
            val intent = Intent(context, LogisticListActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(LogisticListFragment.KEY_GOODS_ORDER, goodsOrderBean)
            // LogisticListFragment reads this literal key back when it opens a shipment's detail,
            // so both sides must use the same string.
            bundle.putBoolean("bundle_is_merchant", isMerchant)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    protected fun setupInjection() {

    }

    override fun componentInject() {

    }

    override fun getFragment(): LogisticListFragment {
        // Passing the extras through unchanged gives the fragment both KEY_GOODS_ORDER and the
        // merchant flag.
        return LogisticListFragment.newInstance(intent.extras)
    }
}
