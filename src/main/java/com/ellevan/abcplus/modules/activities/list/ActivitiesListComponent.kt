/*
 * A fragment-scoped Dagger component. It combines AppComponent bindings with
 * ActivitiesPresenterModule to inject ActivitiesListFragment.
 */
package com.ellevan.abcplus.modules.activities.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(ActivitiesPresenterModule::class))
interface ActivitiesListComponent : InjectComponent<ActivitiesListFragment>
