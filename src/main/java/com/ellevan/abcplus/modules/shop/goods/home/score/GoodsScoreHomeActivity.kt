/*
 * Hosts a GoodsScoreHomeFragment, created by its newInstance factory, inside a TSActivity typed
 * with GoodsListPresenter as the presenter.
 */
package com.ellevan.abcplus.modules.shop.goods.home.score

import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * @Describe 分数列表
 */
class GoodsScoreHomeActivity : TSActivity<GoodsListPresenter, GoodsScoreHomeFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): GoodsScoreHomeFragment {
        return GoodsScoreHomeFragment.newInstance()
    }

    fun refreshData() {

    }

}
