/*
 * Hosts GoodsBrandListFragment for picking a brand. start() opens it for a result, and the
 * optional current brand goes in the extras. Those extras become the fragment's arguments, and
 * back presses and activity results are forwarded to the fragment.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.evratix.baseproject.base.TSActivity

class GoodsBrandListActivity : TSActivity<GoodsBrandListPresenter, GoodsBrandListFragment>() {

    fun onPostInject() {

    }

    /**
     * Left empty because the fragment builds its own component in initView.
     */
    override fun componentInject() {
    }

    override fun getFragment(): GoodsBrandListFragment {
        return GoodsBrandListFragment.newInstance(intent.extras)
    }

    /**
     * super is not called, so the fragment alone decides what back does.
     */
    override fun onBackPressed() {
        mContanierFragment.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val BUNDLE_KEY_BRAND_DATA = "bundle_edit_goods_brand_data"

        /**
         * A null chooseData still attaches an empty bundle. The key is then absent, and the
         * fragment starts with nothing selected.
         */
        fun start(context: Activity, chooseData: BrandBean?, code:Int) {
            val intent = Intent(context, GoodsBrandListActivity::class.java)
            val bundle = Bundle()
            if (chooseData != null) {
                bundle.putParcelable(BUNDLE_KEY_BRAND_DATA, chooseData)
            }
            intent.putExtras(bundle)
            context.startActivityForResult(intent, code)
        }
    }
}
