/*
 * Fragment-scoped Dagger component that injects ChapterDetailActivity, using AppComponent bindings
 * and the view provided by ChapterDetailPresenterModule.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(ChapterDetailPresenterModule::class))
interface ChapterDetailComponent : InjectComponent<ChapterDetailActivity> {

}
