/*
 * Puts a presenter into the fragment's mCircleRankListPresenter field. injectMembers asks the
 * provider for an instance and passes it to the static injectPresenter, which assigns the field
 * directly. The field therefore has to be reachable from this package rather than private.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CircleRankListFragment_MembersInjector implements MembersInjector<CircleRankListFragment> {
  public final Provider<CircleRankListPresenter> presenterProvider;

  public CircleRankListFragment_MembersInjector(
      Provider<CircleRankListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CircleRankListFragment> create(
      Provider<CircleRankListPresenter> presenterProvider) {
    return new CircleRankListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CircleRankListFragment instance) {
    // The provider is asked once per injection.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.find.circle.list.CircleRankListFragment.mCircleRankListPresenter")
  public static void injectPresenter(CircleRankListFragment instance,
      CircleRankListPresenter circleRankListPresenter) {
    instance.mCircleRankListPresenter = circleRankListPresenter;
  }
}
