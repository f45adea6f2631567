/*
 * The circle form and its presenter talk through this contract. The presenter creates or edits a
 * circle from a name and a description. In either case the view hears back with the saved circle.
 */
package com.ellevan.abcplus.modules.circle.create

import com.ellevan.abcplus.data.beans.CircleListBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * 创建圈子
 */
interface CreateCircleContract {

    interface View : IBaseView<Presenter> {
        fun createCircleSuccess(circle: CircleListBean)

        fun editCircleSuccess(circle: CircleListBean)
    }

    interface Presenter : IBaseTouristPresenter {
        fun createCircle(name: String, desc: String)

        /** Saves a new name and description of the user's own circle. */
        fun editCircle(circleId: Long, name: String, desc: String)
    }
}
