/*
 * Declares the find-password component: it depends on AppComponent, takes
 * FindPasswordPresenterModule, and injects FindPasswordActivity under FragmentScoped.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = FindPasswordPresenterModule.class)
public interface FindPasswordComponent extends InjectComponent<FindPasswordActivity> {
}
