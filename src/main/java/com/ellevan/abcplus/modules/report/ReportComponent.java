/*
 * Injects the report activity, with shared objects from the app component and the view from the
 * presenter module.
 */
package com.ellevan.abcplus.modules.report;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = ReportPresenterModule.class, dependencies = AppComponent.class)
public interface ReportComponent extends InjectComponent<ReportActivity> {
}
