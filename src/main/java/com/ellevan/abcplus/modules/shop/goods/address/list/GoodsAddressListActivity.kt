package com.ellevan.abcplus.modules.shop.goods.address.list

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
}
