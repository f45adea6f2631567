/*
 * Pairs the screen's single request, submitting an invite code, with its single callback, which
 * the view receives once submission succeeds or is skipped.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface FillInviteCodeContract {

    interface View : IBaseView<Presenter> {
        fun fillInviteCodeSuccess()
    }

    interface Presenter : IBaseTouristPresenter {
        fun fillInviteCode(inviteCode: String)
    }
}
