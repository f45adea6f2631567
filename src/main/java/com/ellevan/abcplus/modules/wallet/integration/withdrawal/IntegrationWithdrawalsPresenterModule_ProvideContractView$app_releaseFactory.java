/*
 * Returns the IntegrationWithdrawalsContract.View held by an
 * IntegrationWithdrawalsPresenterModule. It does so either through get on a factory object or
 * through the static provideContractView, which DaggerIntegrationWithdrawalsComponent calls
 * directly.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class IntegrationWithdrawalsPresenterModule_ProvideContractView$app_releaseFactory implements Factory<IntegrationWithdrawalsContract.View> {
  public final IntegrationWithdrawalsPresenterModule module;

  public IntegrationWithdrawalsPresenterModule_ProvideContractView$app_releaseFactory(
      IntegrationWithdrawalsPresenterModule module) {
    this.module = module;
  }

  @Override
  public IntegrationWithdrawalsContract.View get() {
    return provideContractView(module);
  }

  public static IntegrationWithdrawalsPresenterModule_ProvideContractView$app_releaseFactory create(
      IntegrationWithdrawalsPresenterModule module) {
    return new IntegrationWithdrawalsPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static IntegrationWithdrawalsContract.View provideContractView(
      IntegrationWithdrawalsPresenterModule instance) {
    // Asks the module again on every call, so the result follows whatever getView currently
    // returns.
    return Preconditions.checkNotNullFromProvides(instance.getView());
  }
}
