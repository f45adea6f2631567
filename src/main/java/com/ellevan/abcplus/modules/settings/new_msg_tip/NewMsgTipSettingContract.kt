/*
 * Declares the view and presenter roles for the notification settings screen: the presenter loads
 * settings and hands them to the view through updateNotifacationSettings, and keeps a local bean
 * that the view reads before each toggle.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import com.ellevan.abcplus.data.beans.NotifationConfigBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface NewMsgTipSettingContract {

    interface View : IBaseView<Presenter> {
        fun updateNotifacationSettings(notifationConfigBean: NotifationConfigBean?)

        fun SetNotifacationSettingsSuccess()
    }

    interface Presenter : IBaseTouristPresenter {
        fun getNotifacationSettings()

        fun localNotifacationSettings(): NotifationConfigBean

        /**
         * Every flag defaults to null, so a caller such as the fragment names only the one flag it
         * is changing.
         */
        fun setNotifacations(
            reward: Boolean? = null,
            comment: Boolean? = null,
            chat: Boolean? = null,
            sound: Boolean? = null,
            mall_selling_commodity: Boolean? = null,
            selling_knowledge: Boolean? = null,
            answer: Boolean? = null,
            adoption: Boolean? = null
        )
    }
}
