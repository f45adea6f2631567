/*
 * Hosts GoodsOrderFragment inside TSActivity and builds its presenter with Dagger, passing the
 * fragment as the contract View. Activity results and back presses are passed on to the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import android.content.Intent

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class GoodsOrderActivity : TSActivity<GoodsOrderPresenter, GoodsOrderFragment>() {

    override fun componentInject() {
        // This relies on mContanierFragment already being set, because its cast to
        // GoodsOrderContract.View feeds the presenter module.
        DaggerGoodsOrderComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .goodsOrderPresenterModule(GoodsOrderPresenterModule(mContanierFragment as GoodsOrderContract.View))
                .build()
                .inject(this)
    }

    override fun getFragment(): GoodsOrderFragment {
        return GoodsOrderFragment.newInstance(intent.extras)
    }

    fun onReloadData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so closing the screen is left entirely to the
        // fragment.
        mContanierFragment.onBackPressed()
    }
}
