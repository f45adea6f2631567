package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

/**
 * Dagger component that injects LookNegotiateReturnActivity, combining the app-wide bindings from
 * AppComponent with the view supplied by LookNegotiateReturnModule, in fragment scope.
 */
@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [(LookNegotiateReturnModule::class)])
interface LookNegotiateReturnComponent : InjectComponent<LookNegotiateReturnActivity>
