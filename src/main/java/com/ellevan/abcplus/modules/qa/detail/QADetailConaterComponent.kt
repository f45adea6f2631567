/*
 * Dagger component that injects QADetailActivity under fragment scope, combining AppComponent
 * bindings with the container view supplied by QADetailContaerPresenterModule.
 */
package com.ellevan.abcplus.modules.qa.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped
import dagger.Component

@FragmentScoped
@Component(dependencies = [(AppComponent::class)], modules = [(QADetailContaerPresenterModule::class)])
interface QADetailConaterComponent : InjectComponent<QADetailActivity>
