/*
 * Supplies the GoodsBrandListContract.View for the brand-list graph. Each get calls provideView on
 * the stored GoodsBrandListPresenterModule and passes the result through Preconditions.checkNotNullFromProvides.
 * DaggerGoodsBrandListPresenterComponent obtains its instance through create, passing in the
 * module the Builder collected.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class GoodsBrandListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<GoodsBrandListContract.View> {
  public final GoodsBrandListPresenterModule module;

  public GoodsBrandListPresenterModule_ProvideContractView$app_releaseFactory(
      GoodsBrandListPresenterModule module) {
    this.module = module;
  }

  @Override
  public GoodsBrandListContract.View get() {
    return provideContractView(module);
  }

  public static GoodsBrandListPresenterModule_ProvideContractView$app_releaseFactory create(
      GoodsBrandListPresenterModule module) {
    return new GoodsBrandListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Holds the one call into the module. get delegates here, so a change to how the view is
   * obtained belongs in this method.
   */
  public static GoodsBrandListContract.View provideContractView(
      GoodsBrandListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
