/*
 * Supplies the detail contract's View to the component by calling the module's provideView on each
 * get. The static method lets callers do the same without an instance, and its result passes
 * through Preconditions.checkNotNullFromProvides before it is returned.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class GoodsDetailContaerPresenterModule_ProvideContractView$app_releaseFactory implements Factory<GoodsDetailContanerContract.View> {
  public final GoodsDetailContaerPresenterModule module;

  public GoodsDetailContaerPresenterModule_ProvideContractView$app_releaseFactory(
      GoodsDetailContaerPresenterModule module) {
    this.module = module;
  }

  @Override
  public GoodsDetailContanerContract.View get() {
    return provideContractView$app_release(module);
  }

  public static GoodsDetailContaerPresenterModule_ProvideContractView$app_releaseFactory create(
      GoodsDetailContaerPresenterModule module) {
    return new GoodsDetailContaerPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * The only state is the module, so each call returns whatever provideView gives at that moment.
   */
  public static GoodsDetailContanerContract.View provideContractView$app_release(GoodsDetailContaerPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
