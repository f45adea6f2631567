/*
 * Dagger component for the dynamic detail screen. initialize builds a provider graph from three
 * inputs: the detail view from DynamicDetailPresenterModule, a SharePolicy from ShareModule, and
 * the application and ServiceManager from AppComponent. From these it makes the repositories and
 * fourteen DAO providers; ten of those DAOs feed only AuthRepository, which feeds
 * UserInfoRepository, which in turn feeds BaseRewardRepository. The presenter provider combines
 * eleven of these providers and is passed through DoubleCheck.provider. inject sets the resulting
 * presenter on DynamicDetailActivity.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository_Factory;
import com.ellevan.abcplus.data.source.repository.CommentRepository;
import com.ellevan.abcplus.data.source.repository.CommentRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.evratix.baseproject.impl.share.ShareModule;
import com.evratix.baseproject.impl.share.ShareModule_ProvideSharePolicyFactory;
import com.evratix.baseproject.share.SharePolicy;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The fields hold the wired providers once initialize has run, and nothing in this class reassigns
 * them afterwards.
 */
@DaggerGenerated
public final class DaggerDynamicDetailPresenterCompnent implements DynamicDetailPresenterCompnent {
  /**
   * Built from DynamicDetailPresenterModule, which the activity constructs with the fragment it
   * hosts.
   */
  public Provider<DynamicDetailContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  /**
   * Root of the remote side: every repository provider in this component is built on it.
   */
  public Provider<ServiceManager> serviceManagerProvider;

  /**
   * Passed to the presenter directly, unlike the auth-based repository chain.
   */
  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<BaseCircleRepository> baseCircleRepositoryProvider;

  /**
   * The DAO providers from here down to userTagBeanGreenDaoImplProvider are each built from
   * applicationProvider alone.
   */
  public Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoImplProvider;

  /**
   * Used only by the presenter; AuthRepository does not receive it.
   */
  public Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoImplProvider;

  /**
   * Shared by AuthRepository and the presenter, as are the dynamic tool and dynamic detail DAO
   * providers.
   */
  public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoImplProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoImplProvider;

  /**
   * Used only by AuthRepository; the presenter never receives it directly.
   */
  public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoImplProvider;

  public Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoImplProvider;

  public Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoImplProvider;

  public Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoImplProvider;

  public Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoImplProvider;

  public Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoImplProvider;

  public Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoImplProvider;

  public Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoImplProvider;

  public Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoImplProvider;

  public Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoImplProvider;

  /**
   * Depends on ServiceManager, the application and thirteen DAO providers; it reaches the
   * presenter only through UserInfoRepository and BaseRewardRepository.
   */
  public Provider<AuthRepository> authRepositoryProvider;

  public Provider<UserInfoRepository> userInfoRepositoryProvider;

  /**
   * Last link of the chain AuthRepository, UserInfoRepository, BaseRewardRepository; only this end
   * of the chain is handed to the presenter.
   */
  public Provider<BaseRewardRepository> baseRewardRepositoryProvider;

  /**
   * Comes from the ShareModule that the activity creates with itself.
   */
  public Provider<SharePolicy> sharePolicyProvider;

  /**
   * Built on ServiceManager only and passed straight to the presenter.
   */
  public Provider<CommentRepository> commentRepositoryProvider;

  /**
   * Assigned last in initialize because it takes eleven of the providers above it.
   */
  public Provider<DynamicDetailPresenter> presenterProvider;

  /**
   * Private; reached only through Builder.build(), after all three inputs have passed
   * checkBuilderRequirement.
   */
  private DaggerDynamicDetailPresenterCompnent(
      DynamicDetailPresenterModule dynamicDetailPresenterModuleParam,
      ShareModule shareModuleParam,
      AppComponent appComponentParam) {
    initialize(dynamicDetailPresenterModuleParam, shareModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order is dependency order: a factory receives the field values as they stand at
   * that moment, so a provider built before its inputs are assigned would be given null. For
   * example, authRepositoryProvider must follow all thirteen DAO providers it reads, and
   * baseRewardRepositoryProvider must follow userInfoRepositoryProvider.
   */
  public final void initialize(
      final DynamicDetailPresenterModule dynamicDetailPresenterModuleParam,
      final ShareModule shareModuleParam,
      final AppComponent appComponentParam) {
    this.viewProvider =
        DynamicDetailPresenterModule_ProvideDynamicDetailContractViewFactory.create(
            dynamicDetailPresenterModuleParam);
    // The application and ServiceManager come from AppComponent through the nested bridge classes,
    // which read the accessor again on each get().
    this.applicationProvider =
        new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider =
        new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // The dynamic and circle repositories need only ServiceManager, so they can be built right
    // after it.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.baseCircleRepositoryProvider = BaseCircleRepository_Factory.create(serviceManagerProvider);
    this.dynamicToolBeanGreenDaoImplProvider =
        DynamicToolBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.followFansBeanGreenDaoImplProvider =
        FollowFansBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicCommentBeanGreenDaoImplProvider =
        DynamicCommentBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicDetailBeanGreenDaoImplProvider =
        DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.userInfoBeanGreenDaoImplProvider =
        UserInfoBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.topDynamicBeanGreenDaoImplProvider =
        TopDynamicBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.hotExcluedIdGreenDaoImplProvider =
        HotExcluedIdGreenDaoImpl_Factory.create(applicationProvider);
    this.feedTypeGreenDaoImplProvider = FeedTypeGreenDaoImpl_Factory.create(applicationProvider);
    this.digedBeanGreenDaoImplProvider = DigedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.commentedBeanGreenDaoImplProvider =
        CommentedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.systemConversationBeanGreenDaoImplProvider =
        SystemConversationBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.rechargeSuccessBeanGreenDaoImplProvider =
        RechargeSuccessBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.circleListBeanGreenDaoImplProvider =
        CircleListBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.userTagBeanGreenDaoImplProvider =
        UserTagBeanGreenDaoImpl_Factory.create(applicationProvider);
    // Thirteen of the fourteen DAO providers go in here; followFansBeanGreenDaoImplProvider is the
    // one left out.
    this.authRepositoryProvider =
        AuthRepository_Factory.create(
            serviceManagerProvider,
            applicationProvider,
            userInfoBeanGreenDaoImplProvider,
            dynamicDetailBeanGreenDaoImplProvider,
            topDynamicBeanGreenDaoImplProvider,
            dynamicToolBeanGreenDaoImplProvider,
            dynamicCommentBeanGreenDaoImplProvider,
            hotExcluedIdGreenDaoImplProvider,
            feedTypeGreenDaoImplProvider,
            digedBeanGreenDaoImplProvider,
            commentedBeanGreenDaoImplProvider,
            systemConversationBeanGreenDaoImplProvider,
            rechargeSuccessBeanGreenDaoImplProvider,
            circleListBeanGreenDaoImplProvider,
            userTagBeanGreenDaoImplProvider);
    // Built on AuthRepository, so it must come after authRepositoryProvider is assigned.
    this.userInfoRepositoryProvider =
        UserInfoRepository_Factory.create(serviceManagerProvider, authRepositoryProvider);
    this.baseRewardRepositoryProvider =
        BaseRewardRepository_Factory.create(serviceManagerProvider, userInfoRepositoryProvider);
    // The only provider drawn from ShareModule; shareModuleParam is used nowhere else.
    this.sharePolicyProvider = ShareModule_ProvideSharePolicyFactory.create(shareModuleParam);
    this.commentRepositoryProvider = CommentRepository_Factory.create(serviceManagerProvider);
    // The presenter arguments, in order, are the view, the application, two repositories, four
    // DAOs, the reward repository, the share policy and the comment repository; the combined
    // factory goes through DoubleCheck.provider.
    this.presenterProvider =
        DoubleCheck.provider(
            DynamicDetailPresenter_Factory.create(
                viewProvider,
                applicationProvider,
                baseDynamicRepositoryProvider,
                baseCircleRepositoryProvider,
                dynamicToolBeanGreenDaoImplProvider,
                followFansBeanGreenDaoImplProvider,
                dynamicCommentBeanGreenDaoImplProvider,
                dynamicDetailBeanGreenDaoImplProvider,
                baseRewardRepositoryProvider,
                sharePolicyProvider,
                commentRepositoryProvider));
  }

  /**
   * Delegates to injectDynamicDetailActivity and discards its return value.
   */
  @Override
  public void inject(DynamicDetailActivity dynamicDetailActivity) {
    injectDynamicDetailActivity(dynamicDetailActivity);
  }

  /**
   * Takes the presenter from presenterProvider, sets it on the given activity through the base
   * activity injector, and returns that activity.
   */
  public final DynamicDetailActivity injectDynamicDetailActivity(DynamicDetailActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Collects the three inputs; all three setters must be called before build().
   */
  public static final class Builder {
    public DynamicDetailPresenterModule dynamicDetailPresenterModule;

    public ShareModule shareModule;

    public AppComponent appComponent;

    private Builder() {}

    /**
     * Each setter passes its argument through Preconditions.checkNotNull before storing it, and a second call
     * replaces the first value.
     */
    public Builder dynamicDetailPresenterModule(
        DynamicDetailPresenterModule dynamicDetailPresenterModule) {
      this.dynamicDetailPresenterModule = Preconditions.checkNotNull(dynamicDetailPresenterModule);
      return this;
    }

    public Builder shareModule(ShareModule shareModule) {
      this.shareModule = Preconditions.checkNotNull(shareModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Checks the inputs in the order module, share, app component; the first missing one makes
     * checkBuilderRequirement throw IllegalStateException naming that class.
     */
    public DynamicDetailPresenterCompnent build() {
      Preconditions.checkBuilderRequirement(
          dynamicDetailPresenterModule, DynamicDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(shareModule, ShareModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerDynamicDetailPresenterCompnent(
          dynamicDetailPresenterModule, shareModule, appComponent);
    }
  }

  /**
   * Provider bridge for the application: get() calls appComponent.Application() each time and
   * passes the result through Preconditions.checkNotNullFromComponent, so the component is the only thing it stores.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application
      implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Same bridge for ServiceManager; every repository in this component pulls ServiceManager
   * through this class.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager
      implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
