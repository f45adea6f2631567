/*
 * Injects the agreement activity, taking shared objects from the app component and the view from
 * the presenter module.
 */
package com.ellevan.abcplus.modules.register.rule

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [UserRulePresenterModule::class])
interface UserRuleComponent : InjectComponent<UserRuleActivity>
