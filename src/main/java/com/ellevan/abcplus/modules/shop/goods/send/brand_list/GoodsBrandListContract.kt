/*
 * Contract between the brand list screen and its presenter. The view exposes the search keyword
 * and the selected brand on top of the shared list contract.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface GoodsBrandListContract {
    interface Presenter: ITSListPresenter<BrandBean>
    interface View : ITSListView<BrandBean, Presenter>{
        /**
         * 关键词
         */
        val keyWords: String?
        /**
         * 选中的item
         */
        val chooseData: BrandBean?
    }
}
