/*
 * Dagger factory that supplies the detail view by calling the module's provider method. Both get()
 * and the static helper go through one null-checked path, so a module built with a null view fails
 * when the view is provided.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class WithdrawalsDetailPresenterModule_ProvideWithdrawalsDetailConstractViewFactory implements Factory<WithdrawalsDetailConstract.View> {
  public final WithdrawalsDetailPresenterModule module;

  public WithdrawalsDetailPresenterModule_ProvideWithdrawalsDetailConstractViewFactory(WithdrawalsDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public WithdrawalsDetailConstract.View get() {
    return provideWithdrawalsDetailConstractView(module);
  }

  public static WithdrawalsDetailPresenterModule_ProvideWithdrawalsDetailConstractViewFactory create(
      WithdrawalsDetailPresenterModule module) {
    return new WithdrawalsDetailPresenterModule_ProvideWithdrawalsDetailConstractViewFactory(module);
  }

  public static WithdrawalsDetailConstract.View provideWithdrawalsDetailConstractView(
      WithdrawalsDetailPresenterModule instance) {
    // checkNotNullFromProvides throws if the module returns null, because this provider method is
    // not marked nullable.
    return Preconditions.checkNotNullFromProvides(
        instance.provideWithdrawalsDetailConstractView());
  }
}
