/*
 * Hosts the goods home screen as a TSActivity holding a GoodsHomeFragment, with no dependency
 * injection. startGoodsHome sets a boolean extra that reaches the fragment when it is created.
 * Activity results are handed to the fragment after the default handling.
 */
package com.ellevan.abcplus.modules.shop.goods.home

import android.content.Context
import android.content.Intent

import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSActivity

class GoodsHomeActivity : TSActivity<GoodsListPresenter, GoodsHomeFragment>() {

    companion object {

        @JvmStatic
        fun startGoodsHome(context: Context) {
            context.startActivity(Intent(context, GoodsHomeActivity::class.java).apply {
                putExtra(EXTRA_SHOW_BACK_INSTEAD_OF_CART, true)
            })
        }

        const val EXTRA_SHOW_BACK_INSTEAD_OF_CART = "extra_show_back_instead_of_cart"
    }

    override fun componentInject() {
    }

    fun initData() {
    }

    /**
     * A null intent and a missing extra both give false; only a launch through startGoodsHome
     * yields true.
     */
    override fun getFragment(): GoodsHomeFragment = GoodsHomeFragment.newInstance(intent?.getBooleanExtra(
            EXTRA_SHOW_BACK_INSTEAD_OF_CART, false) ?: false)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }



}
