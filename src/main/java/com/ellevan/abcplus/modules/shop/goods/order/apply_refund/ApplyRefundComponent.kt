/*
 * Fragment-scoped Dagger component that combines ApplyRefundModule with AppComponent dependencies
 * to inject ApplyRefundActivity. The activity builds it in componentInject.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(modules = [(ApplyRefundModule::class)], dependencies = [(AppComponent::class)])
interface ApplyRefundComponent : InjectComponent<ApplyRefundActivity>
