/*
 * Contract for the reward rank list. The view adds only the circle id that the presenter asks the
 * rank for.
 */
package com.ellevan.abcplus.modules.circle.rank

import com.ellevan.abcplus.data.beans.RewardLogBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface RewardRankContract {
    interface View : ITSListView<RewardLogBean, Presenter> {
        val circleId: Long
    }

    interface Presenter : ITSListPresenter<RewardLogBean>
}
