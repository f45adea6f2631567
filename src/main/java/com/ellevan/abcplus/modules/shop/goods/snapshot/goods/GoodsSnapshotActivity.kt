/*
 * Opens a goods snapshot screen for one order. start puts the order id into the launch Intent's
 * extras, and getFragment passes those same extras to a GoodsSnapshotFragment. componentInject
 * then builds a Dagger component that gives the shared goods-detail container presenter that
 * fragment as its view.
 */
package com.ellevan.abcplus.modules.shop.goods.snapshot.goods

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shop.goods.detail.container.DaggerGoodsDetailConaterComponent
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContaerPresenterModule
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContanerContract
import com.ellevan.abcplus.modules.shop.goods.detail.container.GoodsDetailContanerPresenter
import com.evratix.baseproject.base.TSActivity

class GoodsSnapshotActivity : TSActivity<GoodsDetailContanerPresenter, GoodsSnapshotFragment>() {


    override fun componentInject() {
        DaggerGoodsDetailConaterComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .goodsDetailContaerPresenterModule(GoodsDetailContaerPresenterModule(mContanierFragment as GoodsDetailContanerContract.View))
                .build()
                .inject(this)
    }


    override fun getFragment(): GoodsSnapshotFragment {
        return GoodsSnapshotFragment.newInstance(intent.extras)
    }

    companion object {
        const val BUNDLE_ORDER_ID_KEY = "bundle_order_id"

        fun start(context: Context, orderId: Long) {
            context.startActivity(Intent(context, GoodsSnapshotActivity::class.java).apply {
                putExtras(Bundle().apply {
                    // GoodsSnapshotFragment.initData reads the order id back under this same key.
                    putLong(BUNDLE_ORDER_ID_KEY, orderId)
                })
            })
        }
    }
}
