/*
 * Adapts GoodsListPresenterModule to a Factory for GoodsListContract.View. get delegates to the
 * static provideContractView, which asks the module for its view through provideView. The
 * component uses this factory as the view source for the presenter factory.
 */
package com.ellevan.abcplus.modules.shop.goods.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GoodsListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<GoodsListContract.View> {
  public final GoodsListPresenterModule module;

  public GoodsListPresenterModule_ProvideContractView$app_releaseFactory(
      GoodsListPresenterModule module) {
    this.module = module;
  }

  @Override
  public GoodsListContract.View get() {
    return provideContractView(module);
  }

  public static GoodsListPresenterModule_ProvideContractView$app_releaseFactory create(
      GoodsListPresenterModule module) {
    return new GoodsListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  // Calls provideView on every invocation. The factory holds the module object, not the view it
  // returns.
  public static GoodsListContract.View provideContractView(GoodsListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
