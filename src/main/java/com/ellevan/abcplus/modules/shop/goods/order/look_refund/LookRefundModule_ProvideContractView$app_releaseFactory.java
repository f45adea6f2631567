/*
 * Wraps the module's provideView as a Factory for LookRefundContract.View, so the component can
 * pass the view into the presenter factory. Every get calls provideView again. A null result
 * throws through checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LookRefundModule_ProvideContractView$app_releaseFactory implements Factory<LookRefundContract.View> {
  public final LookRefundModule module;

  public LookRefundModule_ProvideContractView$app_releaseFactory(LookRefundModule module) {
    this.module = module;
  }

  @Override
  public LookRefundContract.View get() {
    return provideContractView(module);
  }

  public static LookRefundModule_ProvideContractView$app_releaseFactory create(LookRefundModule module) {
    return new LookRefundModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * get uses this static form, and a caller that already holds a module can use it without a
   * factory instance.
   */
  public static LookRefundContract.View provideContractView(LookRefundModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
