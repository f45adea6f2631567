/*
 * Dagger component that injects SettingsActivity, using AppComponent's bindings plus
 * SettingsPresenterModule, under FragmentScoped.
 */
package com.ellevan.abcplus.modules.settings

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [SettingsPresenterModule::class])
interface SettingsComponent : InjectComponent<SettingsActivity>
