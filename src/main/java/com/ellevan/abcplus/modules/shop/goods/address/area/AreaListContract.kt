/*
 * Pairs the area list screen with its presenter. The View exposes the current level and the chosen
 * address so the presenter can pick the matching sublist, and it receives the loaded list back
 * through initAreadData.
 */
package com.ellevan.abcplus.modules.shop.goods.address.area

import com.ellevan.abcplus.data.beans.shop.BaseAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface AreaListContract {

    interface View : ITSListView<BaseAddressBean, Presenter> {
        /**
         * @return 当前层级
         */
        val currenLevel: Int

        /**
         * 当前选择的地址
         */
        val currenChooseAddressBean: GoodsAddressBean

        /**
         * 初始化区域数据
         */
        fun initAreadData(datas: List<BaseAddressBean>?)
    }

    interface Presenter : ITSListPresenter<BaseAddressBean> {

        /**
         * 获取本地数据
         */
        fun getLocalAreaData()
    }
}
