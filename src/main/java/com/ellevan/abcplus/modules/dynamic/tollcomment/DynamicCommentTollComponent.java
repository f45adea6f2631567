/*
 * Declares the injector for the toll-comment activity, taking the view from the presenter module
 * and the application and service manager from the app component.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = DynamicCommentTollPresenterModule.class, dependencies = AppComponent.class)
public interface DynamicCommentTollComponent extends InjectComponent<DynamicCommentTollActivity> {
}
