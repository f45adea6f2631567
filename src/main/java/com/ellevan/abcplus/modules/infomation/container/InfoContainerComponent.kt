/*
 * Dagger component that injects InfoActivity. It takes shared bindings from AppComponent and the
 * view from InfoContainerPresenterModule, under the FragmentScoped scope.
 */
package com.ellevan.abcplus.modules.infomation.container

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [InfoContainerPresenterModule::class])
interface InfoContainerComponent : InjectComponent<InfoActivity>
