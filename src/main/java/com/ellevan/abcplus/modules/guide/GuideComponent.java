/*
 * Dagger component for GuideActivity, annotated as fragment-scoped, that gets app-wide bindings
 * from AppComponent and the view from GuidePresenterModule.
 */
package com.ellevan.abcplus.modules.guide;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class,modules = {GuidePresenterModule.class})
public interface GuideComponent extends InjectComponent<GuideActivity> {
}
