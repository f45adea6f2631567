package com.ellevan.abcplus.modules.shop.goods.address.list

import android.content.Intent
import com.evratix.baseproject.base.TSActivity

/**
 * @describe 收货地址列表：查看、选择或编辑收货地址
 */
class GoodsAddressListActivity : TSActivity<GoodsAddressListPresenter, GoodsAddressListFragment>() {

    override fun getFragment(): GoodsAddressListFragment {
        // The extras (bundle_is_look, bundle_goods_address) become the fragment's arguments.
        return GoodsAddressListFragment.newInstance(intent.extras)
    }

    /** The fragment builds its own component in initView. */
    override fun componentInject() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment starts the add and edit screens from this activity.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }
}
