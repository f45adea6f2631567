/*
 * Dagger factory that makes a new DynamicDetailPresenter on every get, using eleven providers.
 * Nothing is cached, so each get asks every provider again, and the providers decide whether the
 * instances are shared. The constructor takes only the view, so every other dependency is set
 * after construction. None of them can be used in the presenter's constructor, and the ones set
 * after injectSetup cannot be used inside it either.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import javax.inject.Provider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

/**
 * Builds DynamicDetailPresenter with its view, then sets the application, runs setup, sets the
 * dynamic repository and last the presenter's own stores and repositories.
 */
@DaggerGenerated
public final class DynamicDetailPresenter_Factory implements Factory<DynamicDetailPresenter> {
  /**
   * Read once per get, to supply the constructor argument.
   */
  public final Provider<DynamicDetailContract.View> viewProvider;
  /**
   * The application goes to the base presenter through its members injector, not through a field
   * on DynamicDetailPresenter.
   */
  public final Provider<Application> applicationProvider;
  /**
   * This provider fills the dynamic repository that requestNetData, handleLike and the comment
   * methods call as mBaseDynamicRepository.
   */
  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
  public final Provider<BaseCircleRepository> baseCircleRepositoryProvider;
  public final Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider;
  public final Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider;
  public final Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;
  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;
  public final Provider<BaseRewardRepository> baseRewardRepositoryProvider;
  public final Provider<SharePolicy> sharePolicyProvider;
  public final Provider<CommentRepository> commentRepositoryProvider;

  /**
   * The constructor only stores the providers; none of them is called until get.
   */
  public DynamicDetailPresenter_Factory(Provider<DynamicDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider,
      Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<BaseRewardRepository> baseRewardRepositoryProvider,
      Provider<SharePolicy> sharePolicyProvider,
      Provider<CommentRepository> commentRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.baseCircleRepositoryProvider = baseCircleRepositoryProvider;
    this.dynamicToolBeanGreenDaoProvider = dynamicToolBeanGreenDaoProvider;
    this.followFansBeanGreenDaoProvider = followFansBeanGreenDaoProvider;
    this.dynamicCommentBeanGreenDaoProvider = dynamicCommentBeanGreenDaoProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
    this.baseRewardRepositoryProvider = baseRewardRepositoryProvider;
    this.sharePolicyProvider = sharePolicyProvider;
    this.commentRepositoryProvider = commentRepositoryProvider;
  }

  @Override
  public DynamicDetailPresenter get() {
    DynamicDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no provided value. It runs after the application is set and before the
    // dynamic repository, so it cannot rely on mBaseDynamicRepository or on the presenter's own
    // fields.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The presenter's own fields are public, so they are assigned here directly, one provider
    // each, in declaration order.
    instance.mBaseCircleRepository = baseCircleRepositoryProvider.get();
    instance.mDynamicToolBeanGreenDao = dynamicToolBeanGreenDaoProvider.get();
    instance.mFollowFansBeanGreenDao = followFansBeanGreenDaoProvider.get();
    instance.mDynamicCommentBeanGreenDao = dynamicCommentBeanGreenDaoProvider.get();
    // The detail store set here is the one requestCacheData reads and that like, send and delete
    // write the dynamic to.
    instance.mDynamicDetailBeanGreenDao = dynamicDetailBeanGreenDaoProvider.get();
    instance.mBaseRewardRepository = baseRewardRepositoryProvider.get();
    instance.mSharePolicy = sharePolicyProvider.get();
    instance.mCommentRepository = commentRepositoryProvider.get();
    // The instance is complete only at this point; using it before every assignment above would
    // meet null stores or repositories.
    return instance;
  }

  /**
   * A static counterpart to the constructor, with the same arguments in the same order.
   */
  public static DynamicDetailPresenter_Factory create(Provider<DynamicDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BaseCircleRepository> baseCircleRepositoryProvider,
      Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<BaseRewardRepository> baseRewardRepositoryProvider,
      Provider<SharePolicy> sharePolicyProvider,
      Provider<CommentRepository> commentRepositoryProvider) {
    return new DynamicDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider,
        baseCircleRepositoryProvider, dynamicToolBeanGreenDaoProvider, followFansBeanGreenDaoProvider,
        dynamicCommentBeanGreenDaoProvider, dynamicDetailBeanGreenDaoProvider, baseRewardRepositoryProvider,
        sharePolicyProvider, commentRepositoryProvider);
  }

  /**
   * newInstance builds the presenter with only the view. A caller that uses it alone gets null
   * stores and repositories, which requestCacheData and the other methods dereference.
   */
  public static DynamicDetailPresenter newInstance(DynamicDetailContract.View view) {
    return new DynamicDetailPresenter(view);
  }
}
