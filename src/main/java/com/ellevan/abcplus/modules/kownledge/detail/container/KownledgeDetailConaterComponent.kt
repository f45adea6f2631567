/*
 * A fragment-scoped Dagger component that takes app-wide bindings from AppComponent and the view
 * from the presenter module, and injects KownledgeDetailActivity.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(modules = arrayOf(KownledgeDetailContaerPresenterModule::class), dependencies = arrayOf(AppComponent::class))
interface KownledgeDetailConaterComponent : InjectComponent<KownledgeDetailActivity>
