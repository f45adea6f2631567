/*
 * Declares the fragment-scoped Dagger component for the VIP screen, combining AppComponent's
 * bindings with VipPresenterModule and injecting into VipActivity.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [(VipPresenterModule::class)])
interface VipComponent : InjectComponent<VipActivity>
