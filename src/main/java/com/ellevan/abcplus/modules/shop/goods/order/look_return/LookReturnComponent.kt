/*
 * Dagger component that injects LookReturnActivity, combining bindings from the app-wide
 * AppComponent with those of LookReturnModule under FragmentScoped.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [LookReturnModule::class])
interface LookReturnComponent : InjectComponent<LookReturnActivity>
