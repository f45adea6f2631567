/*
 * Dagger component for the nearby list: it depends on AppComponent, binds the view through
 * FindSomeOneNearbyListPresenterModule and injects FindSomeOneNearbyListFragment, as that
 * fragment's onCreate does.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(dependencies = AppComponent.class, modules = FindSomeOneNearbyListPresenterModule.class)
public interface FindSomeOneNearbyListPresenterComponent extends InjectComponent<FindSomeOneNearbyListFragment> {
}
