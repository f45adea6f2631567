/*
 * Dagger component for the video list screen: its shared objects come from AppComponent, its view
 * comes from DynamicVideoListPresenterModule, and it injects into DynamicVideoListActivity within
 * the FragmentScoped scope.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [DynamicVideoListPresenterModule::class])
interface DynamicVideoListPresenterComponent : InjectComponent<DynamicVideoListActivity>
