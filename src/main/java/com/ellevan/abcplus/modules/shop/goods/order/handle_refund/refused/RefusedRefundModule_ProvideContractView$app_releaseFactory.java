/*
 * Wraps RefusedRefundModule.provideView() as a Factory, so the component can fetch the
 * RefusedRefundContract.View when the presenter is built; get() delegates to the static
 * provideContractView.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class RefusedRefundModule_ProvideContractView$app_releaseFactory implements Factory<RefusedRefundContract.View> {
  public final RefusedRefundModule module;

  public RefusedRefundModule_ProvideContractView$app_releaseFactory(RefusedRefundModule module) {
    this.module = module;
  }

  @Override
  public RefusedRefundContract.View get() {
    return provideContractView(module);
  }

  public static RefusedRefundModule_ProvideContractView$app_releaseFactory create(
      RefusedRefundModule module) {
    return new RefusedRefundModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * Runs on every get(), so the view returned is whatever the module's provideView returns at that
   * call.
   */
  public static RefusedRefundContract.View provideContractView(RefusedRefundModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
