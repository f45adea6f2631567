/*
 * Wraps a KownledgeListPresenterModule as a Factory of the contract view, so the component can
 * pass the module's view on as the presenter's constructor argument.
 */
package com.ellevan.abcplus.modules.kownledge.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class KownledgeListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<KownledgeListContract.View> {
  public final KownledgeListPresenterModule module;

  public KownledgeListPresenterModule_ProvideContractView$app_releaseFactory(
      KownledgeListPresenterModule module) {
    this.module = module;
  }

  @Override
  public KownledgeListContract.View get() {
    // Keeps no cache: every get() calls provideView on the same module again, so the module alone
    // decides whether the same view comes back.
    return provideContractView(module);
  }

  public static KownledgeListPresenterModule_ProvideContractView$app_releaseFactory create(
      KownledgeListPresenterModule module) {
    return new KownledgeListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Static form used by get(); the module's result goes through Preconditions.checkNotNullFromProvides before it is
   * returned.
   */
  public static KownledgeListContract.View provideContractView(KownledgeListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
