/*
 * Dagger component that takes shared bindings from AppComponent and the view from
 * ChooseActivitiesAddressPresenterModule, so the presenter can be built and injected into the
 * activity.
 */
package com.ellevan.abcplus.modules.activities.create.address

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [ChooseActivitiesAddressPresenterModule::class])
interface ChooseActivitiesAddressComponent : InjectComponent<ChooseActivitiesAddressActivity>
{
}
