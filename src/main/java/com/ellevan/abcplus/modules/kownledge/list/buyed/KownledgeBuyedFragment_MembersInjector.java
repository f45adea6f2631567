/*
 * Sets a KownledgeBuyedPresenter on a fragment's presenter field, either from a stored Provider in
 * injectMembers or through the static injectPresenter that the component calls directly with its
 * memoized presenter.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeBuyedFragment_MembersInjector implements MembersInjector<KownledgeBuyedFragment> {
  public final Provider<KownledgeBuyedPresenter> presenterProvider;

  public KownledgeBuyedFragment_MembersInjector(
      Provider<KownledgeBuyedPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<KownledgeBuyedFragment> create(
      Provider<KownledgeBuyedPresenter> presenterProvider) {
    return new KownledgeBuyedFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(KownledgeBuyedFragment instance) {
    // Asks the provider on every call. Given the component's DoubleCheck wrapper, two fragments
    // injected by one component receive the same presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.list.buyed.KownledgeBuyedFragment.mKownledgeBuyedPresenter")
  public static void injectPresenter(KownledgeBuyedFragment instance,
      KownledgeBuyedPresenter presenter) {
    instance.mKownledgeBuyedPresenter = presenter;
  }
}
