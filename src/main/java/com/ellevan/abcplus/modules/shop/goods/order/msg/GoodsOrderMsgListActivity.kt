/*
 * Hosts a GoodsOrderMsgListFragment, passing it the starting intent's extras unchanged, so list
 * arguments must be put on that intent.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg

import com.evratix.baseproject.base.TSActivity

class GoodsOrderMsgListActivity : TSActivity<GoodsOrderMsgListPresenter, GoodsOrderMsgListFragment>() {
    fun initView() {

    }

    override fun componentInject() {

    }

    override fun getFragment(): GoodsOrderMsgListFragment {
        return GoodsOrderMsgListFragment.newInstance(intent.extras)
    }
}
