/*
 * Declares the fragment-scoped injector for QATopicListFragment, taking app-wide objects from
 * AppComponent and the view from QATopicListPresenterModule.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = QATopicListPresenterModule.class)
public interface QATopicListComponent extends InjectComponent<QATopicListFragment> {
}
