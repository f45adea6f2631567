/*
 * A Dagger component that injects HandleRefundActivity, taking app-wide bindings from AppComponent
 * and the view from HandleRefundModule.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [HandleRefundModule::class])
interface HandleRefundComponent : InjectComponent<HandleRefundActivity>
