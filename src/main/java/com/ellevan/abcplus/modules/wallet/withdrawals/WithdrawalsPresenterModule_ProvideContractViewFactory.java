/*
 * Dagger factory that reads the view from WithdrawalsPresenterModule. DaggerWithdrawalsComponent
 * calls its static provideContractView directly instead of going through get().
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class WithdrawalsPresenterModule_ProvideContractViewFactory implements Factory<WithdrawalsContract.View> {
  public final WithdrawalsPresenterModule module;

  public WithdrawalsPresenterModule_ProvideContractViewFactory(WithdrawalsPresenterModule module) {
    this.module = module;
  }

  @Override
  public WithdrawalsContract.View get() {
    return provideContractView(module);
  }

  public static WithdrawalsPresenterModule_ProvideContractViewFactory create(WithdrawalsPresenterModule module) {
    return new WithdrawalsPresenterModule_ProvideContractViewFactory(module);
  }

  public static WithdrawalsContract.View provideContractView(WithdrawalsPresenterModule instance) {
    // Throws if the module was built with a null view, so the presenter never receives null from
    // here.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
