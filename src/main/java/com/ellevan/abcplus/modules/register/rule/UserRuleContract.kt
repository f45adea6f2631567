/*
 * Links the agreement screen to its presenter: the presenter fetches one agreement by type, and
 * the view gets the result through a single callback for both outcomes.
 */
package com.ellevan.abcplus.modules.register.rule

import com.ellevan.abcplus.data.beans.ProtrolBean
import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * 协议页：按类型（user_agreement / privacy_agreement / vip_protrol）取协议正文。
 */
interface UserRuleContract {
    interface View : IBaseView<Presenter> {
        /** 取到的协议；失败时为 null */
        fun onProtrolGetSuccess(data: ProtrolBean?)
    }

    interface Presenter : IBasePresenter {
        fun getUserProtrol(mRuleType: String?)
    }
}
