/*
 * Wraps a GoodsOrderMsgListPresenterModule as a Factory for the screen's contract view. get and
 * the static provideContractView both call the module's getView, so the result is whatever the
 * module holds, passed through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.goods.order.msg;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class GoodsOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<GoodsOrderMsgListContract.View> {
  public final GoodsOrderMsgListPresenterModule module;

  public GoodsOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory(
      GoodsOrderMsgListPresenterModule module) {
    this.module = module;
  }

  @Override
  public GoodsOrderMsgListContract.View get() {
    // Asks the module on each call; this factory keeps no value of its own.
    return provideContractView(module);
  }

  public static GoodsOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory create(
      GoodsOrderMsgListPresenterModule module) {
    return new GoodsOrderMsgListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static GoodsOrderMsgListContract.View provideContractView(
      GoodsOrderMsgListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.getView());
  }
}
