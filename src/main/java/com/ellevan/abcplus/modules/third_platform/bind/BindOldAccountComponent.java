/*
 * Fragment-scoped Dagger component that takes shared bindings from AppComponent and the view from
 * BindOldAccountPresenterModule, and uses them to inject BindOldAccountActivity.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = BindOldAccountPresenterModule.class)
public interface BindOldAccountComponent  extends InjectComponent<BindOldAccountActivity> {
}
