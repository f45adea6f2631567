/*
 * Contract between the activities list view and its presenter. The view reports which list mode is
 * active, plus the category id, user id and keywords a query needs. It can also be told to refresh
 * after a location change.
 */
package com.ellevan.abcplus.modules.activities.list

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface ActivitiesListContract {
    interface View : ITSListView<ActivitiesBean, Presenter> {
        fun isWantJoined(): Boolean

        fun isAll(): Boolean

        fun isCollect(): Boolean

        fun isInterested(): Boolean

        fun isRecommend(): Boolean

        fun isLookUser(): Boolean

        fun isSearch(): Boolean

        /**
         * Negative values select list modes rather than real categories.
         */
        fun getActivitiesCategoreId(): Long

        fun getCurrenUserId(): Long

        fun getCurrenKeyWords(): String?

        fun updateLocation()

    }

    interface Presenter : ITSListPresenter<ActivitiesBean>
}
