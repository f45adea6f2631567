/*
 * A fragment-scoped Dagger component that draws on AppComponent and the presenter module to inject
 * CompleteAccountActivity.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = CompleteAccountPresenterModule.class)
public interface CompleteAccountComponent extends InjectComponent<CompleteAccountActivity> {
}
