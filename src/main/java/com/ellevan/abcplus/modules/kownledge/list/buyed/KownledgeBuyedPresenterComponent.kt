/*
 * Dagger component that injects KownledgeBuyedFragment, taking the view from the module and other
 * dependencies from AppComponent, scoped to the fragment.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(modules = arrayOf(KownledgeBuyedPresenterModule::class), dependencies = arrayOf(AppComponent::class))
interface KownledgeBuyedPresenterComponent : InjectComponent<KownledgeBuyedFragment>
