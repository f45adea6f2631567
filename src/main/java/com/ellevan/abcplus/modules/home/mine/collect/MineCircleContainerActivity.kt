/*
 * Hosts MineCircleContainerViewPagerFragment in a TSActivity. This activity's intent extras are
 * handed on unchanged as the fragment's arguments, and the inject and listener hooks do nothing.
 */
package com.ellevan.abcplus.modules.home.mine.collect

import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSActivity

class MineCircleContainerActivity:TSActivity<GoodsListPresenter, MineCircleContainerViewPagerFragment>() {

    override fun componentInject() {}
    fun setupListeners() {}

    override fun getFragment(): MineCircleContainerViewPagerFragment {
        return MineCircleContainerViewPagerFragment.newInstance(intent.extras)
    }

}
