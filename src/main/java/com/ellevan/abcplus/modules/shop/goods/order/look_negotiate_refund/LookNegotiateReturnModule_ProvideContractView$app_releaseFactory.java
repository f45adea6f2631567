/*
 * Exposes LookNegotiateReturnModule.provideView() as a Factory of
 * LookNegotiateReturnContract.View, so the component can supply the view when the presenter is
 * built. get() forwards the stored module to the static provideContractView.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LookNegotiateReturnModule_ProvideContractView$app_releaseFactory implements Factory<LookNegotiateReturnContract.View> {
  public final LookNegotiateReturnModule module;

  public LookNegotiateReturnModule_ProvideContractView$app_releaseFactory(
      LookNegotiateReturnModule module) {
    this.module = module;
  }

  @Override
  public LookNegotiateReturnContract.View get() {
    return provideContractView(module);
  }

  public static LookNegotiateReturnModule_ProvideContractView$app_releaseFactory create(
      LookNegotiateReturnModule module) {
    return new LookNegotiateReturnModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Called on every get(), so the result depends on what the module's provideView returns at that
   * moment.
   */
  public static LookNegotiateReturnContract.View provideContractView(
      LookNegotiateReturnModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
