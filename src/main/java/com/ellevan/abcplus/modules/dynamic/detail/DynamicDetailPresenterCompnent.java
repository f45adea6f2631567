/*
 * Dagger component for the detail screen: it takes app-wide bindings from AppComponent, adds the
 * view from DynamicDetailPresenterModule and sharing from ShareModule, and injects
 * DynamicDetailActivity.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = {DynamicDetailPresenterModule.class, ShareModule.class})
public interface DynamicDetailPresenterCompnent extends InjectComponent<DynamicDetailActivity> {
}
