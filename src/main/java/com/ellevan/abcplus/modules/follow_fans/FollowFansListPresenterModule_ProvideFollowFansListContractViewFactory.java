/*
 * Dagger factory that exposes the module's provideView as a Factory for the contract View. get
 * delegates to the static provideFollowFansListContractView, which calls the module and checks the
 * result.
 */
package com.ellevan.abcplus.modules.follow_fans;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FollowFansListPresenterModule_ProvideFollowFansListContractViewFactory implements Factory<FollowFansListContract.View> {
  public final FollowFansListPresenterModule module;

  public FollowFansListPresenterModule_ProvideFollowFansListContractViewFactory(
      FollowFansListPresenterModule module) {
    this.module = module;
  }

  @Override
  public FollowFansListContract.View get() {
    return provideFollowFansListContractView(module);
  }

  public static FollowFansListPresenterModule_ProvideFollowFansListContractViewFactory create(
      FollowFansListPresenterModule module) {
    return new FollowFansListPresenterModule_ProvideFollowFansListContractViewFactory(module);
  }

  public static FollowFansListContract.View provideFollowFansListContractView(
      FollowFansListPresenterModule instance) {
    // A null View stored in the module fails here with an exception rather than being passed on to
    // the presenter constructor.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
