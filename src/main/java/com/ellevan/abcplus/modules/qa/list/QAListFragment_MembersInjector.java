/*
 * Sets QAListFragment's mQAListPresenter field from a presenter provider. injectMembers reads the
 * provider on each call. DaggerQAListComponent calls the static injectQAListPresenter directly
 * with its own presenterProvider.
 */
package com.ellevan.abcplus.modules.qa.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QAListFragment_MembersInjector implements MembersInjector<QAListFragment> {
  public final Provider<QAListPresenter> presenterProvider;

  public QAListFragment_MembersInjector(Provider<QAListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<QAListFragment> create(
      Provider<QAListPresenter> presenterProvider) {
    return new QAListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(QAListFragment instance) {
    injectQAListPresenter(instance, presenterProvider.get());
  }

  /**
   * The assignment is direct, so the field must be non-private, and any presenter already on the
   * fragment is replaced.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.list.QAListFragment.mQAListPresenter")
  public static void injectQAListPresenter(QAListFragment instance,
      QAListPresenter qAListPresenter) {
    instance.mQAListPresenter = qAListPresenter;
  }
}
