/*
 * Dagger component, scoped to one fragment, that injects QARecieveAnswerListFragment using
 * AppComponent's bindings and the view from the presenter module.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [AppComponent::class], modules = [QARecieveAnswerListPresenterModule::class])
interface QARecieveAnswerListComponent : InjectComponent<QARecieveAnswerListFragment>
