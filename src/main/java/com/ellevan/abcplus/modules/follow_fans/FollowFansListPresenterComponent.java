/*
 * Dagger component for the fragment scope that combines the bindings of AppComponent with the View
 * binding from FollowFansListPresenterModule.
 */
package com.ellevan.abcplus.modules.follow_fans;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = FollowFansListPresenterModule.class)
public interface FollowFansListPresenterComponent extends InjectComponent<FollowFansListFragment> {

}
