/*
 * A fragment-scoped Dagger component that takes shared dependencies from the app component and
 * builds the order presenter module. It injects them into the knowledge order activity.
 */
package com.ellevan.abcplus.modules.kownledge.order

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.ellevan.abcplus.modules.kownledge.KownledgeOrderPresenterModule
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = arrayOf(KownledgeOrderPresenterModule::class))
interface KownledgeOrderComponent : InjectComponent<KownledgeOrderActivity>
