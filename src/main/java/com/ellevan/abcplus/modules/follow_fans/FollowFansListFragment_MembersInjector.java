/*
 * Sets the presenter field of a FollowFansListFragment from a Dagger Provider. injectMembers pulls
 * one presenter from the provider and passes it to the static injectPresenter, which can also be
 * called directly with a presenter obtained elsewhere.
 */
package com.ellevan.abcplus.modules.follow_fans;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FollowFansListFragment_MembersInjector implements MembersInjector<FollowFansListFragment> {
  public final Provider<FollowFansListPresenter> presenterProvider;

  public FollowFansListFragment_MembersInjector(
      Provider<FollowFansListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FollowFansListFragment> create(
      Provider<FollowFansListPresenter> presenterProvider) {
    return new FollowFansListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FollowFansListFragment instance) {
    // Each call makes a fresh get(), so whether two fragments share a presenter depends only on
    // how that provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.follow_fans.FollowFansListFragment.mFollowFansListPresenter")
  public static void injectPresenter(FollowFansListFragment instance, FollowFansListPresenter presenter) {
    instance.mFollowFansListPresenter = presenter;
  }
}
