/*
 * Sets RewardPresenter's mBaseRewardRepository once the presenter exists. injectMembers() asks the
 * provider for a repository and stores it through the static helper, which can also be called on
 * its own. reward() needs this field set before it runs.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class RewardPresenter_MembersInjector implements MembersInjector<RewardPresenter> {
  /**
   * Asked once per injectMembers() call.
   */
  public final Provider<BaseRewardRepository> baseRewardRepositoryProvider;

  public RewardPresenter_MembersInjector(Provider<BaseRewardRepository> baseRewardRepositoryProvider) {
    this.baseRewardRepositoryProvider = baseRewardRepositoryProvider;
  }

  public static MembersInjector<RewardPresenter> create(Provider<BaseRewardRepository> baseRewardRepositoryProvider) {
    return new RewardPresenter_MembersInjector(baseRewardRepositoryProvider);
  }

  @Override
  public void injectMembers(RewardPresenter instance) {
    injectBaseRewardRepository(instance, baseRewardRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.reward.RewardPresenter.mBaseRewardRepository")
  public static void injectBaseRewardRepository(RewardPresenter instance, BaseRewardRepository baseRewardRepository) {
    // A plain field write that replaces any value already there.
    instance.mBaseRewardRepository = baseRewardRepository;
  }
}
