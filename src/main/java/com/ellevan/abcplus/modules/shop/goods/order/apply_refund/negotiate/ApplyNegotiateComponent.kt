/*
 * Dagger component that injects the negotiation activity, taking app-wide bindings from
 * AppComponent and screen bindings from ApplyNegotiateModule.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(ApplyNegotiateModule::class))
interface ApplyNegotiateComponent : InjectComponent<ApplyNegotiateActivity> {
}
