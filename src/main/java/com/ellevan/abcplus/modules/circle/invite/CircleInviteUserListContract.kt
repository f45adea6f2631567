/*
 * Ties the invite list's view, which supplies the circle id and is told which row's invite
 * succeeded, to a presenter that loads users and sends invites.
 */
package com.ellevan.abcplus.modules.circle.invite

import com.ellevan.abcplus.data.beans.UserInfoBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface CircleInviteUserListContract {
    interface View : ITSListView<UserInfoBean, Presenter> {
        val circleId: Long

        fun inviteSuccess(position: Int)
    }

    interface Presenter : ITSListPresenter<UserInfoBean> {
        /** Brings the user into the circle. */
        fun invite(position: Int, user: UserInfoBean)
    }
}
