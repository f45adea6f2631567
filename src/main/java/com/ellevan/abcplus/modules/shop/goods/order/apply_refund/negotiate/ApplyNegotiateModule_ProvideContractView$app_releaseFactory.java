/*
 * Turns an ApplyNegotiateModule into a Factory for ApplyNegotiateContract.View, so the component
 * can pass the screen's view into the presenter factory; both get and the static
 * provideContractView read module.provideView() again on every call.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ApplyNegotiateModule_ProvideContractView$app_releaseFactory implements Factory<ApplyNegotiateContract.View> {
  public final ApplyNegotiateModule module;

  public ApplyNegotiateModule_ProvideContractView$app_releaseFactory(ApplyNegotiateModule module) {
    this.module = module;
  }

  @Override
  public ApplyNegotiateContract.View get() {
    return provideContractView(module);
  }

  public static ApplyNegotiateModule_ProvideContractView$app_releaseFactory create(
      ApplyNegotiateModule module) {
    return new ApplyNegotiateModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ApplyNegotiateContract.View provideContractView(ApplyNegotiateModule module) {
    // get delegates here, so either path hands back whatever the module's provideView returns
    // after it passes through Preconditions.checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
