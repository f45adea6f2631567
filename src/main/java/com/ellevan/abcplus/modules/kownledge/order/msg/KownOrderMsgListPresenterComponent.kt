/*
 * A Dagger component for one fragment scope: it takes app-wide bindings from AppComponent and the
 * view from the module, then injects the list fragment.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [KownOrderMsgListPresenterModule::class])
interface KownOrderMsgListPresenterComponent : InjectComponent<KownOrderMsgListFragment>
