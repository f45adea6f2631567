/*
 * Supplies the goods-order view by calling provideView() on the module it holds. The instance
 * get() and the static provideContractView() share one code path, so the static form needs no
 * factory instance.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GoodsOrderPresenterModule_ProvideContractView$app_releaseFactory implements Factory<GoodsOrderContract.View> {
  // Fixed at construction, so every get() asks this same module again.
  public final GoodsOrderPresenterModule module;

  public GoodsOrderPresenterModule_ProvideContractView$app_releaseFactory(GoodsOrderPresenterModule module) {
    this.module = module;
  }

  @Override
  public GoodsOrderContract.View get() {
    return provideContractView(module);
  }

  public static GoodsOrderPresenterModule_ProvideContractView$app_releaseFactory create(GoodsOrderPresenterModule module) {
    return new GoodsOrderPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static GoodsOrderContract.View provideContractView(GoodsOrderPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
