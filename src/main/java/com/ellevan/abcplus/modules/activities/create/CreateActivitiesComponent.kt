/*
 * Dagger component that depends on the app component and injects the activity with the presenter
 * built from CreateActivitiesPresenterModule.
 */
package com.ellevan.abcplus.modules.activities.create

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [CreateActivitiesPresenterModule::class])
interface CreateActivitiesComponent : InjectComponent<CreateActivitiesActivity> {
}
