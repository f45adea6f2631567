/*
 * Hosts the goods detail screen around a GoodsDetailContainerFragment. Dagger injection builds the
 * presenter with that fragment as its view, and the fragment is created from the intent extras.
 * Activity results and back presses are handed on to the fragment. Callers start the screen
 * through startGoodsDetailActivity, which launches nothing when the page check matches the same
 * goods.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.modules.personal_center.PageManager
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

class GoodsDetailActivity : TSActivity<GoodsDetailContanerPresenter, GoodsDetailContainerFragment>() {
    override fun componentInject() {
        // The container fragment is cast to the contract View and passed into the module, so the
        // injected presenter talks to that fragment; the cast throws if the fragment does not
        // implement the View.
        DaggerGoodsDetailConaterComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .goodsDetailContaerPresenterModule(GoodsDetailContaerPresenterModule(mContanierFragment as GoodsDetailContanerContract.View))
                .build()
                .inject(this)
    }

    fun initData() {
    }

    /**
     * The fragment receives the whole extras bundle, including the "bundle_data_goods" parcelable
     * written by startGoodsDetailActivity.
     */
    override fun getFragment(): GoodsDetailContainerFragment = GoodsDetailContainerFragment.newInstance(intent.extras)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK sees the result before the fragment does.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The fragment returns true when it handled the back press, and only otherwise does the
        // activity fall back to the default behaviour.
        if (!mContanierFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notch fitting runs only on API 28 (P) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }

    companion object {

        fun startGoodsDetailActivity(context: Context, goodsBean: GoodsBean) {
            // Reuse an already open detail page showing the same goods instead of starting a new one
            if (PageManager.checkPreviousActivity(GoodsDetailActivity::class.java) {
                        // A null, zero or negative id never counts as a match, so such goods
                        // always open a new page.
                        val mine: Long = (goodsBean.id?.takeIf { it > 0 }) ?: return@checkPreviousActivity false
                        // This reads the same extra key written below, so both keys must stay in
                        // step; an activity without that extra is not a match.
                        it.intent?.getParcelableExtra<GoodsBean>("bundle_data_goods")?.id?.let { theirs ->
                            mine == theirs
                        } ?: false
                    }) return

            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtras(Bundle().apply {
                putParcelable("bundle_data_goods", goodsBean)
            })
            context.startActivity(intent)
        }
    }

}
