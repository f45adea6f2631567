/*
 * Fragment-scoped Dagger component, built on the app component, that injects
 * ContactPlatformActivity using the module that supplies the view.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(modules = [(ContactPlatformContractModule::class)], dependencies = [(AppComponent::class)])
interface ContactPlatformContractComponent : InjectComponent<ContactPlatformActivity> {}
