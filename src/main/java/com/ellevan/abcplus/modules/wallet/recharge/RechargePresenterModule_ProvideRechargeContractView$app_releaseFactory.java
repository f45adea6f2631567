/*
 * Dagger factory that supplies RechargeContract.View by reading it from a RechargePresenterModule.
 * get() and the static method take the same path.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class RechargePresenterModule_ProvideRechargeContractView$app_releaseFactory implements Factory<RechargeContract.View> {
  public final RechargePresenterModule module;

  public RechargePresenterModule_ProvideRechargeContractView$app_releaseFactory(RechargePresenterModule module) {
    this.module = module;
  }

  @Override
  public RechargeContract.View get() {
    return provideRechargeContractView(module);
  }

  public static RechargePresenterModule_ProvideRechargeContractView$app_releaseFactory create(RechargePresenterModule module) {
    return new RechargePresenterModule_ProvideRechargeContractView$app_releaseFactory(module);
  }

  public static RechargeContract.View provideRechargeContractView(RechargePresenterModule instance) {
    // The view comes from the module's getView(). A null value throws NullPointerException here
    // instead of reaching RechargePresenter.
    return Preconditions.checkNotNullFromProvides(instance.getView());
  }
}
