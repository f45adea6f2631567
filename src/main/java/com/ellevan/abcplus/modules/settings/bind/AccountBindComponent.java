/*
 * Dagger component with one scope per fragment that builds from AccountBindPresenterModule and
 * AppComponent's dependencies to inject AccountBindActivity.
 */
package com.ellevan.abcplus.modules.settings.bind;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = AccountBindPresenterModule.class, dependencies = AppComponent.class)
public interface AccountBindComponent extends InjectComponent<AccountBindActivity> {
}
