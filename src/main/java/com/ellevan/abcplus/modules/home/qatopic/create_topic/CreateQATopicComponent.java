/*
 * Declares the FragmentScoped Dagger component for the create topic screen. It depends on
 * AppComponent for shared objects and takes its view from CreateQATopicPresenterModule.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = CreateQATopicPresenterModule.class)
public interface CreateQATopicComponent extends InjectComponent<CreateQATopicActivity> {

}
