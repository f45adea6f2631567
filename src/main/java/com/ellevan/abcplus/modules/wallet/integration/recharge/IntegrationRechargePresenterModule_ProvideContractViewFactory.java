/*
 * Dagger factory that supplies the coins recharge view by asking the
 * IntegrationRechargePresenterModule it holds. get() and the static provideContractView() take the
 * same path.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class IntegrationRechargePresenterModule_ProvideContractViewFactory implements Factory<IntegrationRechargeContract.View> {
  public final IntegrationRechargePresenterModule module;

  public IntegrationRechargePresenterModule_ProvideContractViewFactory(IntegrationRechargePresenterModule module) {
    this.module = module;
  }

  @Override
  public IntegrationRechargeContract.View get() {
    return provideContractView(module);
  }

  public static IntegrationRechargePresenterModule_ProvideContractViewFactory create(IntegrationRechargePresenterModule module) {
    return new IntegrationRechargePresenterModule_ProvideContractViewFactory(module);
  }

  public static IntegrationRechargeContract.View provideContractView(IntegrationRechargePresenterModule instance) {
    // Throws NullPointerException when the module's view is null, so a missing view fails while
    // the presenter is being built and not later.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
