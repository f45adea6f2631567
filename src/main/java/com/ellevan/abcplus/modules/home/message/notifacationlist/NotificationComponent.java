/*
 * Fragment-scoped component that takes app-wide bindings from AppComponent and the view from
 * NotificationPresenterModule to inject NotificationActivity.
 */
package com.ellevan.abcplus.modules.home.message.notifacationlist;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = NotificationPresenterModule.class)
public interface NotificationComponent extends InjectComponent<NotificationActivity> {
}
