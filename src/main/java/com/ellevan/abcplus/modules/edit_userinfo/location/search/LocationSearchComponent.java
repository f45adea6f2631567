package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

/**
 * 这里写类功能：搜索
 */
@FragmentScoped
@Component(dependencies = AppComponent.class, modules = LocationSearchPresenterModule.class)
public interface LocationSearchComponent extends InjectComponent<LocationSearchActivity> {
}
