/*
 * Creates a CircleRankListPresenter with all its dependencies set. get builds the presenter
 * through its constructor with the contract view. It then sets the Application, runs the setup
 * step, and fills the dynamic and reward repositories from the four providers. create is what
 * DaggerCircleRankListPresenterComponent.initialize calls to wire those providers. newInstance
 * isolates the constructor call so it can run without any provider.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CircleRankListPresenter_Factory implements Factory<CircleRankListPresenter> {
  /**
   * Only the providers are stored here; no value is fetched until get runs, and then each
   * provider's get is called once per presenter built.
   */
  public final Provider<CircleRankListContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<BaseRewardRepository> rewardRepositoryProvider;

  public CircleRankListPresenter_Factory(
      Provider<CircleRankListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.rewardRepositoryProvider = rewardRepositoryProvider;
  }

  @Override
  public CircleRankListPresenter get() {
    // The view is the only constructor argument. Everything else is set on the already built
    // instance, in the same order as CircleRankListPresenter_MembersInjector.injectMembers, so
    // both routes leave the presenter in the same state.
    CircleRankListPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no provider and runs after the Application is set but before either
    // repository is set. Moving this line changes which fields already hold values when the setup
    // step runs.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    // This reuses the static injector from CircleRankListPresenter_MembersInjector, so the reward
    // repository field is written by one method on both routes.
    CircleRankListPresenter_MembersInjector.injectBaseRewardRepository(instance, rewardRepositoryProvider.get());
    return instance;
  }

  public static CircleRankListPresenter_Factory create(
      Provider<CircleRankListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider) {
    return new CircleRankListPresenter_Factory(contractViewProvider, applicationProvider, dynamicRepositoryProvider, rewardRepositoryProvider);
  }

  public static CircleRankListPresenter newInstance(CircleRankListContract.View contractView) {
    return new CircleRankListPresenter(contractView);
  }
}
