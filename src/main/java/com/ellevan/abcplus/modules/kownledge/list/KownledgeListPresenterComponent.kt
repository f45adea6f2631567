/*
 * Dagger component that injects KownledgeListFragment, using bindings from AppComponent and the
 * view from KownledgeListPresenterModule.
 */
package com.ellevan.abcplus.modules.kownledge.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(
    dependencies = [(AppComponent::class)],
    modules = [(KownledgeListPresenterModule::class)]
)
interface KownledgeListPresenterComponent : InjectComponent<KownledgeListFragment>
