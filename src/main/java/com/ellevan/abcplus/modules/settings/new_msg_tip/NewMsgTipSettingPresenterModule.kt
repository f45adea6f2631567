/*
 * Keeps the view given at construction and provides it as NewMsgTipSettingContract.View to the
 * presenter's constructor.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import dagger.Module
import dagger.Provides

@Module
class NewMsgTipSettingPresenterModule(private val mView: NewMsgTipSettingContract.View) {
    @Provides
    fun provideView(): NewMsgTipSettingContract.View = mView
}
