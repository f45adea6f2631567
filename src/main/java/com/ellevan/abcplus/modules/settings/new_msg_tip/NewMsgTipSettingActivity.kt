/*
 * Hosts the new-message-tip settings screen: it supplies a fresh NewMsgTipSettingFragment, and
 * componentInject builds the Dagger component from the app component and that fragment.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class NewMsgTipSettingActivity : TSActivity<NewMsgTipSettingPresenter, NewMsgTipSettingFragment>() {

    override fun getFragment() = NewMsgTipSettingFragment.newInstance()

    override fun componentInject() {
        DaggerNewMsgTipSettingComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent())
            .newMsgTipSettingPresenterModule(NewMsgTipSettingPresenterModule(mContanierFragment)).build().inject(this)
    }
}
