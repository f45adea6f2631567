/*
 * Declares the message-tip settings component. It depends on AppComponent, takes its view from the
 * presenter module, injects NewMsgTipSettingActivity and carries the FragmentScoped scope.
 */
package com.ellevan.abcplus.modules.settings.new_msg_tip

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [NewMsgTipSettingPresenterModule::class])
interface NewMsgTipSettingComponent : InjectComponent<NewMsgTipSettingActivity>
