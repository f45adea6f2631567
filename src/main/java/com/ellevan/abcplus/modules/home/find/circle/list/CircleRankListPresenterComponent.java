/*
 * Dagger component that injects CircleRankListFragment. It takes app-wide bindings from
 * AppComponent and the view from CircleRankListPresenterModule, and it is fragment-scoped.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(
        dependencies = AppComponent.class,
        modules = CircleRankListPresenterModule.class
)
public interface CircleRankListPresenterComponent extends InjectComponent<CircleRankListFragment> {
}
