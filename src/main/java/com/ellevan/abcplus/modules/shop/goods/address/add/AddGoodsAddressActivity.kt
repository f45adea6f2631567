/*
 * Hosts the add-or-edit address screen. It injects the presenter with the container fragment as
 * its view and builds that fragment from the launching intent's extras. Any new intent is
 * forwarded to the fragment, which merges an address bundled in it.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import android.content.Intent

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

/**
 * @describe 添加商品收货地址
 */
class AddGoodsAddressActivity : TSActivity<AddGoodsAddressPresenter, AddGoodsAddressFragment>() {

    override fun componentInject() {
        // The module is given mContanierFragment, so the fragment must already exist when
        // injection runs.
        DaggerAddGoodsAddressPresenterComponent//
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .addGoodsAddressPresenterModule(AddGoodsAddressPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    override fun getFragment(): AddGoodsAddressFragment {
        return AddGoodsAddressFragment.newInstance(intent.extras)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The !! assumes the fragment was created before a new intent can arrive.
        mContanierFragment!!.handleNewIntent(intent)
    }
}
