/*
 * Dagger factory that builds a RewardPresenter from the view its provider gives, through the
 * constructor only. mBaseRewardRepository is set afterwards by RewardPresenter_MembersInjector.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RewardPresenter_Factory implements Factory<RewardPresenter> {
  public final Provider<RewardContract.View> rootViewProvider;

  public RewardPresenter_Factory(Provider<RewardContract.View> rootViewProvider) {
    this.rootViewProvider = rootViewProvider;
  }

  @Override
  public RewardPresenter get() {
    // Each get() builds a new presenter, taking its view from the provider each time.
    return newInstance(rootViewProvider.get());
  }

  public static RewardPresenter_Factory create(Provider<RewardContract.View> rootViewProvider) {
    return new RewardPresenter_Factory(rootViewProvider);
  }

  public static RewardPresenter newInstance(RewardContract.View rootView) {
    return new RewardPresenter(rootView);
  }
}
