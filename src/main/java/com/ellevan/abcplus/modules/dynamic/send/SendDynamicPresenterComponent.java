/*
 * Dagger component for the post editor: shared objects come from AppComponent and the view from
 * SendDynamicPresenterModule, and it injects SendDynamicActivity within the FragmentScoped scope.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = SendDynamicPresenterModule.class, dependencies = AppComponent.class)
public interface SendDynamicPresenterComponent extends InjectComponent<SendDynamicActivity> {
}
