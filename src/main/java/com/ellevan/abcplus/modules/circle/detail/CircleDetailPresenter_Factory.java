/*
 * Builds a new CircleDetailPresenter on each get call in two stages. First, the constructor
 * receives the view, the local draft store and the circle, reward and comment repositories. Then
 * three member steps run on the new instance in a fixed order: the application is set, setup is
 * invoked, and the base dynamic repository is set. Each get call draws every dependency from its
 * provider afresh. newInstance performs only the first stage.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CircleDetailPresenter_Factory implements Factory<CircleDetailPresenter> {
  /**
   * Seven providers are held: five feed the constructor, and two feed member injection.
   */
  public final Provider<CircleDetailContract.View> viewProvider;

  public final Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataProvider;

  public final Provider<BaseCircleRepository> circleRepositoryProvider;

  public final Provider<BaseRewardRepository> rewardRepositoryProvider;

  public final Provider<CommentRepository> commentRepositoryProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public CircleDetailPresenter_Factory(Provider<CircleDetailContract.View> viewProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataProvider,
      Provider<BaseCircleRepository> circleRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.sendDynamicDataProvider = sendDynamicDataProvider;
    this.circleRepositoryProvider = circleRepositoryProvider;
    this.rewardRepositoryProvider = rewardRepositoryProvider;
    this.commentRepositoryProvider = commentRepositoryProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
  }

  @Override
  public CircleDetailPresenter get() {
    // The application and dynamic-repository providers are not read here, because those values are
    // set after construction.
    CircleDetailPresenter instance = newInstance(viewProvider.get(), sendDynamicDataProvider.get(), circleRepositoryProvider.get(), rewardRepositoryProvider.get(), commentRepositoryProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // When setup runs, the application has already been set, but the base dynamic repository has
    // not, so setup can rely only on the first.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    return instance;
  }

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public static CircleDetailPresenter_Factory create(Provider<CircleDetailContract.View> viewProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataProvider,
      Provider<BaseCircleRepository> circleRepositoryProvider,
      Provider<BaseRewardRepository> rewardRepositoryProvider,
      Provider<CommentRepository> commentRepositoryProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider) {
    return new CircleDetailPresenter_Factory(viewProvider, sendDynamicDataProvider, circleRepositoryProvider, rewardRepositoryProvider, commentRepositoryProvider, applicationProvider, dynamicRepositoryProvider);
  }

  /**
   * Calls the constructor alone and skips the member steps that get performs. A presenter made
   * this way has no application or dynamic repository until something like
   * CircleDetailPresenter_MembersInjector fills them in.
   */
  public static CircleDetailPresenter newInstance(CircleDetailContract.View view,
      SendDynamicDataBeanV2GreenDaoImpl sendDynamicData,
      BaseCircleRepository circleRepository, BaseRewardRepository rewardRepository,
      CommentRepository commentRepository) {
    return new CircleDetailPresenter(view, sendDynamicData, circleRepository, rewardRepository, commentRepository);
  }
}
