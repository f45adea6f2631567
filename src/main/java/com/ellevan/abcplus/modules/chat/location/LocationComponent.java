/*
 * Declares the graph that injects LocationActivity, drawing app-wide objects from AppComponent and
 * the contract view from LocationPresenterModule.
 */
package com.ellevan.abcplus.modules.chat.location;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = LocationPresenterModule.class)
public interface LocationComponent extends InjectComponent<LocationActivity> {

}
