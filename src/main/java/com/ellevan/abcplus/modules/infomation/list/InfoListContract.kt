package com.ellevan.abcplus.modules.infomation.list

import com.ellevan.abcplus.data.beans.RealAdvertListBean
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

/**
 * The news list: a category's list, the recommended one, the user's favorites or a keyword
 * search, as the View says; the Presenter pages it from the server and hands out the adverts.
 */
interface InfoListContract {

    interface View : ITSListView<InfoBean, Presenter> {
        /** The category shown; unused for the recommended, search and favorites lists. */
        val infoCategoreId: Long
        val isRecommend: Boolean
        val isSearch: Boolean
        val isCollect: Boolean
        val currenKeyWords: String?
    }

    interface Presenter : ITSListPresenter<InfoBean> {
        fun getBannerAdvert(): List<RealAdvertListBean>

        fun getListAdvert(): List<RealAdvertListBean>
    }
}
