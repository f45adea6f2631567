/*
 * Hosts the order pager screen and passes the launching intent's extras to the pager fragment as
 * its arguments.
 */
package com.ellevan.abcplus.modules.shop.goods.paied

import com.ellevan.abcplus.modules.shop.goods.order.msg.GoodsOrderMsgListPresenter
import com.evratix.baseproject.base.TSActivity

class MineOrderContainerActivity : TSActivity<GoodsOrderMsgListPresenter, MineOrderContainerViewPagerFragment>() {
    override fun componentInject() {

    }

    fun refreshTabs() {
    }

    override fun getFragment(): MineOrderContainerViewPagerFragment {
        // intent.extras can be null; newInstance takes a nullable Bundle, so the fragment then
        // gets null arguments.
        return MineOrderContainerViewPagerFragment.newInstance(intent.extras)
    }



}
