/*
 * Hosts a fragment that edits a SendGoodsDataBean and returns it as an activity result. start
 * packs the bean into the extras under goodsBeanDataKey. getFragment hands those extras to the
 * fragment as its arguments. The fragment reads the bean back from them and later sends the edited
 * bean to the caller under the same key.
 */
package com.ellevan.abcplus.modules.shop.goods.send.limit.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter
import com.evratix.baseproject.base.TSActivity

class GoodsBuyAddressLimitActivity : TSActivity<SendGoodsPresenter, GoodsBuyAddressLimitFragment>() {
    companion object {
        /**
         * This one key is used for the launch extras, the fragment argument lookup and the result
         * bundle, so all three must agree.
         */
        const val goodsBeanDataKey = "bundle_goods_bean_data"

        fun start(
            activity: Activity,
            requestCode: Int,
            sendGoodsBean: SendGoodsDataBean
        ) {
            val intent = Intent(activity, GoodsBuyAddressLimitActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(goodsBeanDataKey, sendGoodsBean)
            intent.putExtras(bundle)

            // The caller gets the edited bean back through onActivityResult with RESULT_OK, as set
            // by the fragment's right-title click.
            activity.startActivityForResult(
                intent,
                requestCode
            )
        }
    }

    override fun componentInject() {
    }

    override fun getFragment(): GoodsBuyAddressLimitFragment {
        // The whole extras bundle becomes the fragment arguments. If it is null, the fragment's
        // onCreate throws.
        return GoodsBuyAddressLimitFragment.newInstance(intent.extras)
    }
}
