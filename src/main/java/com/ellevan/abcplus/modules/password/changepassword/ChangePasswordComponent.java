/*
 * Declares the injector for ChangePasswordActivity: the module supplies the view and AppComponent
 * supplies app-wide dependencies. @FragmentScoped lets scoped bindings such as the presenter be
 * shared within one component instance.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@Component(modules = ChangePasswordPresenterModule.class, dependencies = AppComponent.class)
@FragmentScoped
public interface ChangePasswordComponent extends InjectComponent<ChangePasswordActivity> {
}
