/*
 * Hosts OrderSnapshortFragment and hands it the launching intent's extras as its arguments. start
 * is the entry point that packs the order into those extras.
 */
package com.ellevan.abcplus.modules.shop.goods.snapshot.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContanerPresenter
import com.evratix.baseproject.base.TSActivity

class OrderSnapshotActivity : TSActivity<GoodsDetailContanerPresenter, OrderSnapshortFragment>() {
    override fun componentInject() {
    }

    override fun getFragment() = OrderSnapshortFragment.newInstance(intent.extras)

    companion object {
        fun start(context: Context, goodsOrderBean: GoodsOrderBean){
            val intent = Intent(context, OrderSnapshotActivity::class.java)
            val bundle = Bundle()
            // The key must match the one OrderSnapshortFragment.initView reads, or the screen
            // falls back to an empty order.
            bundle.putParcelable("bundle_data_order", goodsOrderBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
