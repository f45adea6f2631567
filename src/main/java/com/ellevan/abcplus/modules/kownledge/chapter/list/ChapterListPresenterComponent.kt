/*
 * Fragment-scoped Dagger component that injects ChapterListFragment, with shared objects from
 * AppComponent and the view from ChapterListPresenterModule.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(ChapterListPresenterModule::class)])
interface ChapterListPresenterComponent : InjectComponent<ChapterListFragment>
