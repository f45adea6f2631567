/*
 * Declares the injector for the search-someone screen, which depends on the app-wide AppComponent
 * and uses SearchSomeOnePresenterModule for the view.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.base.InjectComponent;
import com.ellevan.abcplus.modules.search.typelist.SearchUserListFragment;
import com.evratix.common.dagger.scope.FragmentScoped;

import dagger.Component;

@FragmentScoped
@Component(modules = {SearchSomeOnePresenterModule.class}, dependencies = AppComponent.class)
public interface SearchSomeOneComponent extends InjectComponent<SearchSomeOneActivity> {

    // The search user list fragment is injected through this same component, and each such call
    // gives it its own presenter.
    void inject(SearchUserListFragment searchUserListFragment);
}
