/*
 * Injects the profile-completion activity, with shared objects from the app component and the view
 * from the presenter module.
 */
package com.ellevan.abcplus.modules.register.complete;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = CompleteUserInfoPresenterModule.class)
public interface CompleteUserInfoComponent extends InjectComponent<CompleteUserInfoActivity> {
}
