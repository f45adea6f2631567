/*
 * Wraps the module's provideView as a Factory for LookReturnContract.View, so the component can
 * pass the view into the presenter factory. Every get calls provideView again. A null result
 * throws through checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LookReturnModule_ProvideContractView$app_releaseFactory implements Factory<LookReturnContract.View> {
  public final LookReturnModule module;

  public LookReturnModule_ProvideContractView$app_releaseFactory(LookReturnModule module) {
    this.module = module;
  }

  @Override
  public LookReturnContract.View get() {
    return provideContractView(module);
  }

  public static LookReturnModule_ProvideContractView$app_releaseFactory create(
      LookReturnModule module) {
    return new LookReturnModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * get uses this static form, and a caller that already holds a module can use it without a
   * factory instance.
   */
  public static LookReturnContract.View provideContractView(LookReturnModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
