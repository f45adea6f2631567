/*
 * Declares the Dagger component for this screen. AppComponent supplies the app-wide dependencies,
 * such as the repository. LookRefundModule supplies the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [LookRefundModule::class])
interface LookRefundComponent : InjectComponent<LookRefundActivity>
