/*
 * Dagger component that injects InfoDetailActivity. It takes shared bindings from AppComponent and
 * the detail view from InfoDetailPresenterModule, under the FragmentScoped scope.
 */
package com.ellevan.abcplus.modules.infomation.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [InfoDetailPresenterModule::class])
interface InfoDetailComponent : InjectComponent<InfoDetailActivity>
