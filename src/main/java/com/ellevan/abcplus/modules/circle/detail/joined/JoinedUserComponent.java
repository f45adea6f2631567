/*
 * Declares the fragment-scoped injector for JoinedUserActivity. It is built from
 * JoinedUserPresenterModule plus the application-level AppComponent, which must be supplied as a
 * dependency.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = JoinedUserPresenterModule.class, dependencies = AppComponent.class)
public interface JoinedUserComponent extends InjectComponent<JoinedUserActivity> {
}
