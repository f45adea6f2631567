/*
 * Component for the find-people screen. It draws shared objects from AppComponent and the view
 * from UsersContainerPresenterModule, and it injects UsersActivity.
 */
package com.ellevan.abcplus.modules.users.container;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = UsersContainerPresenterModule.class)
public interface UsersContainerComponent extends InjectComponent<UsersActivity> {
}
