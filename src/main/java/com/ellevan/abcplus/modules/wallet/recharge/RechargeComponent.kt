/*
 * Dagger component, scoped per fragment, that injects RechargeActivity using the bindings from
 * AppComponent plus the view from RechargePresenterModule.
 */
package com.ellevan.abcplus.modules.wallet.recharge

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(
        dependencies = [AppComponent::class],
        modules = [RechargePresenterModule::class])
interface RechargeComponent : InjectComponent<RechargeActivity>
