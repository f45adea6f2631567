/*
 * A fragment-scoped Dagger component that builds on AppComponent and QAListPresenterModule to
 * inject a QAListFragment.
 */
package com.ellevan.abcplus.modules.qa.list

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(QAListPresenterModule::class))
interface QAListComponent : InjectComponent<QAListFragment>
