/*
 * Adapts WalletIncomeModule.provideView() into a Factory of WalletIncomeContract.View; the
 * component uses it to get the view that the income presenter is built around.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class WalletIncomeModule_ProvideContractView$app_releaseFactory implements Factory<WalletIncomeContract.View> {
  public final WalletIncomeModule module;

  public WalletIncomeModule_ProvideContractView$app_releaseFactory(WalletIncomeModule module) {
    this.module = module;
  }

  @Override
  public WalletIncomeContract.View get() {
    return provideContractView(module);
  }

  public static WalletIncomeModule_ProvideContractView$app_releaseFactory create(
      WalletIncomeModule module) {
    return new WalletIncomeModule_ProvideContractView$app_releaseFactory(module);
  }

  public static WalletIncomeContract.View provideContractView(WalletIncomeModule instance) {
    // A null from provideView() throws NullPointerException here, so a presenter is never built
    // without a view.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
