/*
 * Builds the object graph for CircleRankListFragment. Builder collects a
 * CircleRankListPresenterModule and an AppComponent; build checks both and calls the private
 * constructor, which runs initialize once to wire every provider. initialize links the providers
 * into a chain that ends at presenterProvider. In that chain, the view comes from the module, and
 * the Application and ServiceManager are read from AppComponent through the two nested adapter
 * classes. inject then asks presenterProvider for a presenter and writes it into the fragment.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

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
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerCircleRankListPresenterComponent implements CircleRankListPresenterComponent {
  /**
   * Every provider field is assigned once, in initialize, and each one is built from providers
   * assigned before it there.
   */
  public Provider<CircleRankListContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  /**
   * Built from the ServiceManager provider alone and passed only to the presenter factory.
   */
  public Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  /**
   * This and the following DAO provider fields each take only applicationProvider. Each exists to
   * be handed to AuthRepository_Factory.create.
   */
  public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanDaoProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailDaoProvider;

  public Provider<TopDynamicBeanGreenDaoImpl> topDynamicDaoProvider;

  public Provider<DynamicToolBeanGreenDaoImpl> dynamicToolDaoProvider;

  public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentDaoProvider;

  public Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdDaoProvider;

  public Provider<FeedTypeGreenDaoImpl> feedTypeDaoProvider;

  public Provider<DigedBeanGreenDaoImpl> digedBeanDaoProvider;

  public Provider<CommentedBeanGreenDaoImpl> commentedBeanDaoProvider;

  public Provider<SystemConversationBeanGreenDaoImpl> systemConversationDaoProvider;

  public Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessDaoProvider;

  public Provider<CircleListBeanGreenDaoImpl> circleListBeanDaoProvider;

  public Provider<UserTagBeanGreenDaoImpl> userTagDaoProvider;

  /**
   * Depends on the ServiceManager, the Application and all thirteen DAO providers above, and is
   * itself needed by userInfoRepositoryProvider.
   */
  public Provider<AuthRepository> authRepositoryProvider;

  public Provider<UserInfoRepository> userInfoRepositoryProvider;

  public Provider<BaseRewardRepository> rewardRepositoryProvider;

  /**
   * The only provider passed through DoubleCheck.provider, and the one inject reads.
   */
  public Provider<CircleRankListPresenter> presenterProvider;

  private DaggerCircleRankListPresenterComponent(
      CircleRankListPresenterModule circleRankListPresenterModuleParam,
      AppComponent appComponentParam) {

    // The constructor is private, so a component only exists after Builder.build has checked both
    // arguments and this initialize call has run.
    initialize(circleRankListPresenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order below matters. Each create receives provider objects by reference, so a provider
   * used as an argument must be assigned on an earlier line, or null would be captured. Traced
   * from the end, the presenter needs the reward repository, which needs the user info repository,
   * which needs the auth repository, which needs the thirteen DAO providers, each of which needs
   * applicationProvider.
   */
  public final void initialize(
      final CircleRankListPresenterModule circleRankListPresenterModuleParam,
      final AppComponent appComponentParam) {
    this.contractViewProvider = CircleRankListPresenterModule_ProvideContractViewFactory.create(circleRankListPresenterModuleParam);
    // This adapter keeps appComponentParam and calls Application() only when its own get runs, not
    // while initialize is running.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.dynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    // The thirteen DAO providers from here on must all be assigned before
    // AuthRepository_Factory.create receives them.
    this.userInfoBeanDaoProvider = UserInfoBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicDetailDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.topDynamicDaoProvider = TopDynamicBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicToolDaoProvider = DynamicToolBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicCommentDaoProvider = DynamicCommentBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.hotExcluedIdDaoProvider = HotExcluedIdGreenDaoImpl_Factory.create(applicationProvider);
    this.feedTypeDaoProvider = FeedTypeGreenDaoImpl_Factory.create(applicationProvider);
    this.digedBeanDaoProvider = DigedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.commentedBeanDaoProvider = CommentedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.systemConversationDaoProvider = SystemConversationBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.rechargeSuccessDaoProvider = RechargeSuccessBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.circleListBeanDaoProvider = CircleListBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.userTagDaoProvider = UserTagBeanGreenDaoImpl_Factory.create(applicationProvider);
    // The arguments follow AuthRepository_Factory.create's parameter order: ServiceManager,
    // Application, then the thirteen DAO providers.
    this.authRepositoryProvider = AuthRepository_Factory.create(serviceManagerProvider, applicationProvider, userInfoBeanDaoProvider, dynamicDetailDaoProvider, topDynamicDaoProvider, dynamicToolDaoProvider, dynamicCommentDaoProvider, hotExcluedIdDaoProvider, feedTypeDaoProvider, digedBeanDaoProvider, commentedBeanDaoProvider, systemConversationDaoProvider, rechargeSuccessDaoProvider, circleListBeanDaoProvider, userTagDaoProvider);
    this.userInfoRepositoryProvider = UserInfoRepository_Factory.create(serviceManagerProvider, authRepositoryProvider);
    // Must come after userInfoRepositoryProvider, which in turn must come after
    // authRepositoryProvider.
    this.rewardRepositoryProvider = BaseRewardRepository_Factory.create(serviceManagerProvider, userInfoRepositoryProvider);
    // Assigned last because the presenter factory takes the view, Application, dynamic repository
    // and reward repository providers. Only this provider is passed through DoubleCheck.provider; the
    // repository and DAO providers are handed over as they are.
    this.presenterProvider = DoubleCheck.provider(CircleRankListPresenter_Factory.create(contractViewProvider, applicationProvider, dynamicRepositoryProvider, rewardRepositoryProvider));
  }

  @Override
  public void inject(CircleRankListFragment fragment) {
    // The fragment returned by injectFragment is ignored here, since the caller already holds it.
    injectFragment(fragment);
  }

  public final CircleRankListFragment injectFragment(CircleRankListFragment instance) {
    // presenterProvider.get reaches CircleRankListPresenter_Factory.get through DoubleCheck.provider.
    // That factory pulls the view from the module, the Application, the dynamic repository and the
    // reward repository.
    CircleRankListFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Both setters must be called before build. Calling a setter twice keeps the last value, because
   * each setter overwrites its field.
   */
  public static final class Builder {
    public CircleRankListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(CircleRankListPresenterModule presenterModule) {
      // The setter returns this so calls can be chained, for example
      // builder().presenterModule(m).appComponent(c).build().
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public CircleRankListPresenterComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the class when its setter was
      // never called. This stops the constructor from starting initialize with a missing module or
      // AppComponent.
      Preconditions.checkBuilderRequirement(presenterModule, CircleRankListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCircleRankListPresenterComponent(presenterModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent's Application() accessor to a Provider, so factories that take
   * Provider<Application> can use it.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_Application(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // AppComponent is asked on every get rather than once, so each call returns whatever
      // AppComponent supplies at that moment.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  /**
   * Adapts AppComponent's serviceManager() accessor to a Provider for the repository factories.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // Like the Application adapter, this reads from AppComponent on every call instead of
      // keeping the first result.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }
}
