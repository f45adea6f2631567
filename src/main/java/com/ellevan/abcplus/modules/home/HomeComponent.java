/*
 * Dagger component, marked FragmentScoped, that joins HomePresenterModule with AppComponent's
 * bindings to inject a HomeActivity.
 */
package com.ellevan.abcplus.modules.home;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = {HomePresenterModule.class}, dependencies = AppComponent.class)
public interface HomeComponent extends InjectComponent<HomeActivity> {
}
