/*
 * Hosts the buy-limit editor and launches it for a result. start() stores the caller's code both
 * as the limit type extra and as the request code, and adds the goods data as a Parcelable.
 * Nothing is injected here, and the fragment receives the raw extras.
 */
package com.ellevan.abcplus.modules.shop.goods.send.limit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * description : 购买限制
 */
class GoodsBuyLimitActivity : TSActivity<SendGoodsPresenter?, GoodsBuyLimitFragment?>() {

    override fun getFragment(): GoodsBuyLimitFragment {
        return GoodsBuyLimitFragment.Companion.newInstance(intent.extras)
    }

    /**
     * Left empty, so no presenter is injected for this screen.
     */
    override fun componentInject() {}

    companion object {
        const val LIMIT_TYPE_KEY = "bundle_limit_type"
        const val GOODS_BEAN_DATA_KEY = "bundle_goods_bean_data"
        const val REQUEST_CODE_LIMIT = 1010

        /**
         * The resultCode parameter is used as the request code. A caller passing
         * REQUEST_CODE_LIMIT (1010) gets the edited bean back under 1010.
         */
        fun start(activity: Activity, resultCode: Int, data: SendGoodsDataBean) {
            val starter = Intent(activity, GoodsBuyLimitActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(LIMIT_TYPE_KEY, resultCode)
            bundle.putParcelable(GOODS_BEAN_DATA_KEY, data)
            starter.putExtras(bundle)
            activity.startActivityForResult(starter, resultCode)
        }
    }
}
