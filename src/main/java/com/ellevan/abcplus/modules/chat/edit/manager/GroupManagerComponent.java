/*
 * Dagger component interface: the module supplies the view, AppComponent supplies Application and
 * serviceManager, and inject is inherited from InjectComponent.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = GroupManagerPresenterModule.class)
public interface GroupManagerComponent extends InjectComponent<GroupManagerActivity> {
}
