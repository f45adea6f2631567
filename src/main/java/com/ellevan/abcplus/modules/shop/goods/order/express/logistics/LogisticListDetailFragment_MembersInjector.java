/*
 * Sets the presenter field of a LogisticListDetailFragment. injectMembers pulls a new value from
 * the stored provider on every call, while the static injectLogisticListPresenter writes a
 * presenter it is given, which is the path the detail component uses.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LogisticListDetailFragment_MembersInjector implements MembersInjector<LogisticListDetailFragment> {
  public final Provider<LogisticListDetailPresenter> logisticListPresenterProvider;

  public LogisticListDetailFragment_MembersInjector(
      Provider<LogisticListDetailPresenter> logisticListPresenterProvider) {
    this.logisticListPresenterProvider = logisticListPresenterProvider;
  }

  public static MembersInjector<LogisticListDetailFragment> create(
      Provider<LogisticListDetailPresenter> logisticListPresenterProvider) {
    return new LogisticListDetailFragment_MembersInjector(logisticListPresenterProvider);
  }

  @Override
  public void injectMembers(LogisticListDetailFragment instance) {
    injectLogisticListPresenter(instance, logisticListPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailFragment.mLogisticListPresenter")
  public static void injectLogisticListPresenter(LogisticListDetailFragment instance,
      LogisticListDetailPresenter logisticListPresenter) {
    // A plain field write with no check: a null presenter is stored as is, and a second call
    // replaces the first.
    instance.logisticListPresenter = logisticListPresenter;
  }
}
