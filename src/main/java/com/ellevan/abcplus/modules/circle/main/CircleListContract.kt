package com.ellevan.abcplus.modules.circle.main

import com.ellevan.abcplus.data.beans.CircleListBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

/**
 * 圈子列表
 */
interface CircleListContract {

    interface View : ITSListView<CircleListBean, Presenter> {
        /** "recomment" for all circles, "join" for the ones the user joined. */
        fun getCircleType(): String
    }

    interface Presenter : ITSListPresenter<CircleListBean> {
        fun joinCircle(circle: CircleListBean, position: Int)
    }
}
