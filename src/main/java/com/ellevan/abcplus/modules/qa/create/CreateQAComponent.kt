/*
 * Dagger component that injects CreateQAActivity under fragment scope, taking app-wide bindings
 * from AppComponent and the contract view from CreateQAPresenterModule.
 */
package com.ellevan.abcplus.modules.qa.create

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(CreateQAPresenterModule::class)])
interface CreateQAComponent : InjectComponent<CreateQAActivity>
