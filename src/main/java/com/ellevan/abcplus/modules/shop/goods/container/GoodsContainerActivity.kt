/*
 * Hosts the goods category pager fragment from newInstance inside the base activity, and adds no
 * injection step of its own.
 */
package com.ellevan.abcplus.modules.shop.goods.container

import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSActivity

class GoodsContainerActivity
    : TSActivity<GoodsListPresenter, GoodsContainerViewPagerFragment>() {
    override fun componentInject() {

    }

    override fun getFragment(): GoodsContainerViewPagerFragment =  GoodsContainerViewPagerFragment.newInstance()

}
