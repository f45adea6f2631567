/*
 * Sets SearchUserListFragment.mPresenter. injectMembers takes a fresh value from the provider on
 * each call, and the static injectPresenter lets a component set a presenter it has already built.
 */
package com.ellevan.abcplus.modules.search.typelist;

import com.ellevan.abcplus.modules.findsomeone.search.name.SearchSomeOnePresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

/**
 * Sets the fragment's presenter.
 */
@DaggerGenerated
public final class SearchUserListFragment_MembersInjector implements MembersInjector<SearchUserListFragment> {
  public final Provider<SearchSomeOnePresenter> presenterProvider;

  public SearchUserListFragment_MembersInjector(Provider<SearchSomeOnePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SearchUserListFragment> create(Provider<SearchSomeOnePresenter> presenterProvider) {
    return new SearchUserListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SearchUserListFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(SearchUserListFragment instance, SearchSomeOnePresenter presenter) {
    // Writes the field directly, so mPresenter must stay visible to this package.
    instance.mPresenter = presenter;
  }
}
