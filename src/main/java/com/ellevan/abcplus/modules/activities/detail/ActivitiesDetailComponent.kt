/*
 * Fragment-scoped Dagger component that depends on AppComponent and
 * ActivitiesDetailPresenterModule, and injects ActivitiesDetailActivity from its componentInject.
 */
package com.ellevan.abcplus.modules.activities.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class],modules = [ActivitiesDetailPresenterModule::class])
interface ActivitiesDetailComponent: InjectComponent<ActivitiesDetailActivity> {
}
