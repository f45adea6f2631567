/*
 * Fills the injectable fields of a CircleRankListPresenter that already exists. injectMembers sets
 * the Application, runs the setup step, then sets the dynamic and reward repositories from its
 * three providers. CircleRankListPresenter_Factory.get runs the same steps after construction and
 * reuses the static injectBaseRewardRepository here for the last field. create is the entry point
 * that wraps the three providers.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CircleRankListPresenter_MembersInjector implements MembersInjector<CircleRankListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<BaseRewardRepository> rewardRepositoryProvider;

  public CircleRankListPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.rewardRepositoryProvider = rewardRepositoryProvider;
  }

  public static MembersInjector<CircleRankListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider) {
    return new CircleRankListPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider, rewardRepositoryProvider);
  }

  @Override
  public void injectMembers(CircleRankListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    injectBaseRewardRepository(instance, rewardRepositoryProvider.get());
  }

  /**
   * Writes mBaseRewardRepository directly, so that field must stay visible to this package. The
   * annotation records which field this method targets.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.find.circle.list.CircleRankListPresenter.baseRewardRepository")
  public static void injectBaseRewardRepository(CircleRankListPresenter instance,
      BaseRewardRepository baseRewardRepository) {
    instance.baseRewardRepository = baseRewardRepository;
  }
}
