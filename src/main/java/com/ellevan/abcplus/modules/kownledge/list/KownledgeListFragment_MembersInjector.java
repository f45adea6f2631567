/*
 * Sets a KownledgeListPresenter on a fragment's presenter field, either from a stored Provider in
 * injectMembers or through the static injectPresenter that the component calls directly.
 */
package com.ellevan.abcplus.modules.kownledge.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeListFragment_MembersInjector implements MembersInjector<KownledgeListFragment> {
  public final Provider<KownledgeListPresenter> presenterProvider;

  public KownledgeListFragment_MembersInjector(Provider<KownledgeListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<KownledgeListFragment> create(
      Provider<KownledgeListPresenter> presenterProvider) {
    return new KownledgeListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(KownledgeListFragment instance) {
    // Asks the provider on every call. Whether two fragments share one presenter depends on that
    // provider; the component's DoubleCheck wrapper returns the same instance each time.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.list.KownledgeListFragment.mKownledgeListPresenter")
  public static void injectPresenter(KownledgeListFragment instance,
      KownledgeListPresenter presenter) {
    instance.mKownledgeListPresenter = presenter;
  }
}
