/*
 * Wires the certification detail screen. The Builder collects a CertificationDetailPresenterModule
 * and an AppComponent, build rejects a missing one, and the private constructor runs initialize to
 * lay out the provider graph. In that graph, adapters over AppComponent supply Application and
 * ServiceManager. The Application feeds every DAO factory, and ServiceManager feeds the three
 * repositories. AuthRepository takes ServiceManager, Application and thirteen DAO providers, and
 * UserInfoRepository takes ServiceManager and AuthRepository. The presenter factory gets the view,
 * Application, BaseDynamicRepository, the certification DAO and UserInfoRepository, and is wrapped
 * by DoubleCheck.provider. inject then hands that presenter to the activity.
 */
package com.ellevan.abcplus.modules.certification.detail;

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
import com.ellevan.abcplus.data.source.local.UserCertificationInfoGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserCertificationInfoGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger生成Java程序来构造依赖项
 */
@DaggerGenerated
public final class DaggerCertificationDetailComponent implements CertificationDetailComponent {
  /**
   * Comes from the presenter module. Every other root dependency here comes from AppComponent.
   */
  public Provider<CertificationDetailContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  /**
   * Shared input to BaseDynamicRepository, AuthRepository and UserInfoRepository.
   */
  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  /**
   * Goes straight to the presenter. The DAO providers declared after it are used only as inputs to
   * authRepositoryProvider.
   */
  public Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider;

  public Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public Provider<TopDynamicBeanGreenDaoImpl> topDynamicBeanGreenDaoProvider;

  public Provider<DynamicToolBeanGreenDaoImpl> dynamicToolBeanGreenDaoProvider;

  public Provider<DynamicCommentBeanGreenDaoImpl> dynamicCommentBeanGreenDaoProvider;

  public Provider<HotExcluedIdGreenDaoImpl> hotExcluedIdGreenDaoProvider;

  public Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider;

  public Provider<DigedBeanGreenDaoImpl> digedBeanGreenDaoProvider;

  public Provider<CommentedBeanGreenDaoImpl> commentedBeanGreenDaoProvider;

  public Provider<SystemConversationBeanGreenDaoImpl> systemConversationBeanGreenDaoProvider;

  public Provider<RechargeSuccessBeanGreenDaoImpl> rechargeSuccessBeanGreenDaoProvider;

  public Provider<CircleListBeanGreenDaoImpl> circleListBeanGreenDaoProvider;

  public Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider;

  public Provider<AuthRepository> authRepositoryProvider;

  public Provider<UserInfoRepository> userInfoRepositoryProvider;

  /**
   * This is the only provider read after initialize; every other field exists to build it.
   */
  public Provider<CertificationDetailPresenter> presenterProvider;

  /**
   * 获取自动生成的Dagger Builder
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of assignments matters: a field must be set before a later line passes it on. For
   * example, swapping the authRepositoryProvider and userInfoRepositoryProvider lines would hand
   * UserInfoRepository_Factory.create a null authRepositoryProvider, because the field is read at
   * the moment of the call.
   */
  public final void initialize(final CertificationDetailPresenterModule certificationDetailPresenterModuleParam, final AppComponent appComponentParam) {
    this.viewProvider = CertificationDetailPresenterModule_ProvideCertificationDetailContractViewFactory.create(certificationDetailPresenterModuleParam);
    // No call to AppComponent is made here, because the adapter only asks appComponent for the
    // Application when its get runs.
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.userCertificationInfoGreenDaoProvider = UserCertificationInfoGreenDaoImpl_Factory.create(applicationProvider);
    this.userInfoBeanGreenDaoProvider = UserInfoBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicDetailBeanGreenDaoProvider = DynamicDetailBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.topDynamicBeanGreenDaoProvider = TopDynamicBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicToolBeanGreenDaoProvider = DynamicToolBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.dynamicCommentBeanGreenDaoProvider = DynamicCommentBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.hotExcluedIdGreenDaoProvider = HotExcluedIdGreenDaoImpl_Factory.create(applicationProvider);
    this.feedTypeGreenDaoProvider = FeedTypeGreenDaoImpl_Factory.create(applicationProvider);
    this.digedBeanGreenDaoProvider = DigedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.commentedBeanGreenDaoProvider = CommentedBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.systemConversationBeanGreenDaoProvider = SystemConversationBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.rechargeSuccessBeanGreenDaoProvider = RechargeSuccessBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.circleListBeanGreenDaoProvider = CircleListBeanGreenDaoImpl_Factory.create(applicationProvider);
    this.userTagBeanGreenDaoProvider = UserTagBeanGreenDaoImpl_Factory.create(applicationProvider);
    // The thirteen DAO providers are passed in this exact order after serviceManagerProvider and
    // applicationProvider, and the order must match AuthRepository_Factory.create's parameter
    // list.
    this.authRepositoryProvider = AuthRepository_Factory.create(serviceManagerProvider, applicationProvider, userInfoBeanGreenDaoProvider, dynamicDetailBeanGreenDaoProvider, topDynamicBeanGreenDaoProvider, dynamicToolBeanGreenDaoProvider, dynamicCommentBeanGreenDaoProvider, hotExcluedIdGreenDaoProvider, feedTypeGreenDaoProvider, digedBeanGreenDaoProvider, commentedBeanGreenDaoProvider, systemConversationBeanGreenDaoProvider, rechargeSuccessBeanGreenDaoProvider, circleListBeanGreenDaoProvider, userTagBeanGreenDaoProvider);
    this.userInfoRepositoryProvider = UserInfoRepository_Factory.create(serviceManagerProvider, authRepositoryProvider);
    // The presenter factory is wrapped with DoubleCheck.provider, and injectActivity reads the wrapped
    // provider.
    this.presenterProvider = DoubleCheck.provider(CertificationDetailPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, userCertificationInfoGreenDaoProvider, userInfoRepositoryProvider));
  }

  @Override
  public void inject(CertificationDetailActivity certificationDetailActivity) {
    injectActivity(certificationDetailActivity);
  }

  public final CertificationDetailActivity injectActivity(CertificationDetailActivity instance) {
    // Sets only the activity's presenter, using whatever presenterProvider returns at this call.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Private, so only Builder.build creates a component, and by then both arguments have passed
   * checkBuilderRequirement.
   */
  private DaggerCertificationDetailComponent(CertificationDetailPresenterModule certificationDetailPresenterModuleParam, AppComponent appComponentParam) {
    
    initialize(certificationDetailPresenterModuleParam, appComponentParam);

  }

  /**
   * 做依赖注入，先新建一个Builder
   */
  public static final class Builder {
    /**
     * Both fields start null and stay null unless their setters are called, which is what build
     * checks.
     */
    public CertificationDetailPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Returns this so the two setters can be chained before build.
     */
    public Builder presenterModule(CertificationDetailPresenterModule certificationDetailPresenterModule) {
      this.presenterModule = Preconditions.checkNotNull(certificationDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Fails when either presenterModule or appComponent was never set. Each call creates a new
     * component with its own presenterProvider, so two builds do not share a presenter.
     */
    public CertificationDetailComponent build() {
      Preconditions.checkBuilderRequirement(presenterModule, CertificationDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCertificationDetailComponent(presenterModule, appComponent);
    }
  }

  /**
   * Each get calls appComponent.Application() again and passes the result through Preconditions.checkNotNullFromComponent
   * before returning it.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_Application implements Provider<Application> {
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
   * Behaves the same way for serviceManager, reading appComponent.serviceManager() on every get
   * and passing the result through Preconditions.checkNotNullFromComponent.
   */
  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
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
