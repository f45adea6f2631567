/*
 * Turns the detail presenter module into a factory for the contract view. get() and the static
 * provideContractView$app_release both call the module's provideView() each time, so the view is
 * whatever the module returns on each call. The static form lets a component read the view without
 * building this factory.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class KownledgeDetailContaerPresenterModule_ProvideContractView$app_releaseFactory implements Factory<KownledgeDetailContanerContract.View> {
  /**
   * The module whose provideView() is called on every get().
   */
  public final KownledgeDetailContaerPresenterModule module;

  public KownledgeDetailContaerPresenterModule_ProvideContractView$app_releaseFactory(
      KownledgeDetailContaerPresenterModule module) {
    this.module = module;
  }

  @Override
  public KownledgeDetailContanerContract.View get() {
    return provideContractView$app_release(module);
  }

  /**
   * Only wraps the module; nothing is called on it until get().
   */
  public static KownledgeDetailContaerPresenterModule_ProvideContractView$app_releaseFactory create(
      KownledgeDetailContaerPresenterModule module) {
    return new KownledgeDetailContaerPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Calls provideView() on the given module and passes the result through Preconditions.checkNotNullFromProvides before
   * returning it.
   */
  public static KownledgeDetailContanerContract.View provideContractView$app_release(
      KownledgeDetailContaerPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
