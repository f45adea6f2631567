/*
 * Hosts the goods search screen, giving the base activity a new
 * SearchGoodsContainerViewPagerFragment as its content, typed against GoodsListPresenter.
 */
package com.ellevan.abcplus.modules.shop.goods.search

import com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * desc:  商品搜索
 */
class SearchGoodsContainerActivity : TSActivity<GoodsListPresenter, SearchGoodsContainerViewPagerFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): SearchGoodsContainerViewPagerFragment  = SearchGoodsContainerViewPagerFragment.newInstance()


}
