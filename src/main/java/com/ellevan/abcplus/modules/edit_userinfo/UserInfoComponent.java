/*
 * Declares the injector for UserInfoActivity, fed by AppComponent and UserInfoPresenterModule.
 * @FragmentScoped ties its scoped bindings to one component instance.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = UserInfoPresenterModule.class)
public interface UserInfoComponent extends InjectComponent<UserInfoActivity> {
}
