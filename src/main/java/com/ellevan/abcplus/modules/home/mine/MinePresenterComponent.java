/*
 * Fragment-scoped component that takes AppComponent and MinePresenterModule bindings to inject
 * MineFragment.
 */
package com.ellevan.abcplus.modules.home.mine;

import com.ellevan.abcplus.base.AppComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = MinePresenterModule.class)
public interface MinePresenterComponent {
    void inject(MineFragment fragment);
}
