/*
 * Sets the presenter field of a LogisticListFragment. injectMembers fetches from its stored
 * provider on each call, while the static injectPresenter, which the list component calls, writes
 * a presenter it is given.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LogisticListFragment_MembersInjector implements MembersInjector<LogisticListFragment> {
  public final Provider<LogisticListPresenter> presenterProvider;

  public LogisticListFragment_MembersInjector(
      Provider<LogisticListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LogisticListFragment> create(
      Provider<LogisticListPresenter> presenterProvider) {
    return new LogisticListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LogisticListFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list.LogisticListFragment.mLogisticListPresenter")
  public static void injectPresenter(LogisticListFragment instance,
      LogisticListPresenter presenter) {
    // An unchecked assignment: null is stored as given, and a later call replaces the earlier
    // presenter.
    instance.mLogisticListPresenter = presenter;
  }
}
