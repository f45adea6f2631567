/*
 * Fragment-scoped Dagger component that injects InfoListFragment, taking shared objects from
 * AppComponent and the view from InfoListPresenterModule.
 */
package com.ellevan.abcplus.modules.infomation.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [InfoListPresenterModule::class])
interface InfoListComponent : InjectComponent<InfoListFragment>
