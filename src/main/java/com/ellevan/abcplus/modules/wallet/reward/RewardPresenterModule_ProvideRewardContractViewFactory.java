/*
 * Dagger factory that supplies RewardContract.View from a RewardPresenterModule. get() delegates
 * to the static provideRewardContractView().
 */
package com.ellevan.abcplus.modules.wallet.reward;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class RewardPresenterModule_ProvideRewardContractViewFactory implements Factory<RewardContract.View> {
  public final RewardPresenterModule module;

  public RewardPresenterModule_ProvideRewardContractViewFactory(RewardPresenterModule module) {
    this.module = module;
  }

  @Override
  public RewardContract.View get() {
    return provideRewardContractView(module);
  }

  public static RewardPresenterModule_ProvideRewardContractViewFactory create(RewardPresenterModule module) {
    return new RewardPresenterModule_ProvideRewardContractViewFactory(module);
  }

  public static RewardContract.View provideRewardContractView(RewardPresenterModule instance) {
    // Throws NullPointerException when the module holds a null view, before any presenter is
    // built.
    return Preconditions.checkNotNullFromProvides(instance.provideRewardContractView());
  }
}
