/*
 * A Dagger component that injects the Q&A topic detail activity. It depends on the app component
 * for shared objects, and its module supplies the view.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import com.ellevan.abcplus.base.AppComponent
import com.ellevan.abcplus.base.InjectComponent
import com.evratix.common.dagger.scope.FragmentScoped

import dagger.Component

@FragmentScoped
@Component(dependencies = arrayOf(AppComponent::class), modules = arrayOf(QATopicDetailContaerPresenterModule::class))
interface QATopicDetailConaterComponent : InjectComponent<QATopicDetailActivity>
