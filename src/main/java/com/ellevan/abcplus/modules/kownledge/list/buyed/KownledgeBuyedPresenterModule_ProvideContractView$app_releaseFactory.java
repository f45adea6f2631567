/*
 * Wraps a KownledgeBuyedPresenterModule as a Factory of the contract view, so the component can
 * feed the module's view into the presenter's constructor.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class KownledgeBuyedPresenterModule_ProvideContractView$app_releaseFactory implements Factory<KownledgeBuyedContract.View> {
  public final KownledgeBuyedPresenterModule module;

  public KownledgeBuyedPresenterModule_ProvideContractView$app_releaseFactory(
      KownledgeBuyedPresenterModule module) {
    this.module = module;
  }

  @Override
  public KownledgeBuyedContract.View get() {
    // Keeps no cache of its own: each get() calls provideView on the held module again.
    return provideContractView(module);
  }

  public static KownledgeBuyedPresenterModule_ProvideContractView$app_releaseFactory create(
      KownledgeBuyedPresenterModule module) {
    return new KownledgeBuyedPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Static form used by get(); the module's result passes through Preconditions.checkNotNullFromProvides before it is
   * returned.
   */
  public static KownledgeBuyedContract.View provideContractView(KownledgeBuyedPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
