/*
 * Supplies the apply-refund view by calling provideView() on the ApplyRefundModule it holds. The
 * instance get() and the static provideContractView() share one path, and each returns that module
 * result passed through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ApplyRefundModule_ProvideContractView$app_releaseFactory implements Factory<ApplyRefundContract.View> {
  // Fixed at construction, so every get() asks this module again.
  public final ApplyRefundModule module;

  public ApplyRefundModule_ProvideContractView$app_releaseFactory(ApplyRefundModule module) {
    this.module = module;
  }

  @Override
  public ApplyRefundContract.View get() {
    return provideContractView(module);
  }

  public static ApplyRefundModule_ProvideContractView$app_releaseFactory create(ApplyRefundModule module) {
    return new ApplyRefundModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ApplyRefundContract.View provideContractView(ApplyRefundModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
