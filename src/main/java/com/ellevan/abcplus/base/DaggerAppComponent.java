/*
 * Assembles the app's object graph from chained providers. The Builder collects the modules, and
 * the constructor runs initialize to link lazy providers from the Application and the Retrofit,
 * through nine clients, to the ServiceManager; nothing is created until a getter or an inject
 * method first asks. The inject methods then compose repositories and DAOs on the spot from those
 * providers and set them through the members-injector helpers. Only the providers hold state; no
 * repository is cached in this class.
 */
package com.ellevan.abcplus.base;

import android.app.Application;

import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment;
import com.ellevan.abcplus.modules.shop.goods.container.GoodsContainerViewPagerFragment_MembersInjector;
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment;
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment_MembersInjector;
import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.CircleListBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.CommentedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DigedBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicCommentBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.DynamicToolBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.HotExcluedIdGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.RealAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RechargeSuccessBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.SystemConversationBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.TopDynamicBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ActivitiesClient;
import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.InfoClient;
import com.ellevan.abcplus.data.source.remote.KownledgeClient;
import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.ShopClient;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.AuthRepository_Factory;
import com.ellevan.abcplus.data.source.repository.AuthRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository_Factory;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.source.repository.SystemRepository_Factory;
import com.ellevan.abcplus.data.source.repository.SystemRepository_MembersInjector;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository_MembersInjector;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler;
import com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler_MembersInjector;
import com.evratix.common.dagger.module.AppModule;
import com.evratix.common.dagger.module.HttpClientModule;
import com.evratix.common.dagger.module.ImageModule;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * The app's graph. The Application and the Retrofit come from the base modules, the clients from
 * ServiceModule; each is made once (DoubleCheck), so the whole process shares one ServiceManager.
 * The repositories handed to AppApplication and BackgroundTaskHandler are made new on each inject.
 */
@DaggerGenerated
public final class DaggerAppComponent implements AppComponent {
  /**
   * Wrapped by once, so appModule.provideApplication runs a single time and later calls return
   * that same Application; a null from the module fails on that first get via
   * checkNotNullFromProvides.
   */
  public Provider<Application> applicationProvider;

  /**
   * Shared by all nine client providers; the first client asked for triggers provideRetrofit.
   */
  public Provider<Retrofit> retrofitProvider;

  public Provider<CommonClient> commonClientProvider;

  public Provider<UserInfoClient> userInfoClientProvider;

  public Provider<DynamicClient> dynamicClientProvider;

  public Provider<ShopClient> shopClientProvider;

  public Provider<KownledgeClient> kownledgeClientProvider;

  public Provider<InfoClient> infoClientProvider;

  public Provider<ActivitiesClient> activitiesClientProvider;

  public Provider<CircleClient> circleClientProvider;

  /**
   * Built like the other clients but not passed to the ServiceManager; it is reached through
   * qaclient().
   */
  public Provider<QAClient> qaClientProvider;

  /**
   * The first get() forces all eight clients the ServiceManager needs, and with them the Retrofit.
   */
  public Provider<ServiceManager> serviceManagerProvider;

  private DaggerAppComponent(AppModule appModule, HttpClientModule httpClientModule,
      ImageModule imageModule, ServiceModule serviceModule) {
    // Once this returns, every provider field exists, but each stays empty until its first get().
    initialize(appModule, httpClientModule, serviceModule);
  }

  public static Builder builder() {
    // Builder's constructor is private, so this is the only way to obtain one.
    return new Builder();
  }

  /**
   * Every client needs the Retrofit, and the ServiceManager needs every client, so they are
   * set up in that order.
   */
  public final void initialize(AppModule appModule, HttpClientModule httpClientModule,
      ServiceModule serviceModule) {
    // The lambdas capture the module arguments, so those modules stay reachable for as long as the
    // component is.
    this.applicationProvider = once(
        () -> Preconditions.checkNotNullFromProvides(appModule.provideApplication()));
    // provideRetrofit takes no argument here, so whatever configuration the Retrofit needs has to
    // live inside HttpClientModule.
    this.retrofitProvider = once(
        () -> Preconditions.checkNotNullFromProvides(httpClientModule.provideRetrofit()));
    // The client lambdas read the retrofitProvider field when they run, not when they are created,
    // so assignment order here only matters in that all fields are set before any getter or inject
    // method calls get().
    this.commonClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideCommonClient(retrofitProvider.get())));
    this.userInfoClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideUserInfoClient(retrofitProvider.get())));
    this.dynamicClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideDynamicClient(retrofitProvider.get())));
    this.shopClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideShopClient(retrofitProvider.get())));
    this.kownledgeClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideKownledgeClient(retrofitProvider.get())));
    this.infoClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideInfoClient(retrofitProvider.get())));
    this.activitiesClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideActivitiesClient(retrofitProvider.get())));
    this.circleClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideCircleClient(retrofitProvider.get())));
    this.qaClientProvider = once(
        () -> Preconditions.checkNotNullFromProvides(serviceModule.provideQAClient(retrofitProvider.get())));
    // The ServiceManager is made with new rather than through a module and takes eight clients in
    // this fixed order; adding a client to it means changing both this call and its constructor.
    this.serviceManagerProvider = once(
        () -> new ServiceManager(commonClientProvider.get(), userInfoClientProvider.get(),
            dynamicClientProvider.get(), shopClientProvider.get(), kownledgeClientProvider.get(),
            infoClientProvider.get(), activitiesClientProvider.get(), circleClientProvider.get()));
  }

  /** Made on the first get() and kept. */
  private static <T> Provider<T> once(Provider<T> provider) {
    // DoubleCheck caches the first result, and simultaneous first calls from different threads
    // still end up with one instance.
    return DoubleCheck.provider(provider);
  }

  @Override
  public Application Application() {
    return applicationProvider.get();
  }

  @Override
  public ServiceManager serviceManager() {
    // Every call on this component returns the same ServiceManager.
    return serviceManagerProvider.get();
  }

  @Override
  public QAClient qaclient() {
    // The same QAClient instance on every call, made at most once per component.
    return qaClientProvider.get();
  }

  /**
   * Sets the fields directly, so AppApplication, which is in this package, must keep them at least
   * package-visible.
   */
  @Override
  public void inject(AppApplication application) {
    application.systemRepository = systemRepository();
    // userInfoRepository() builds its own AuthRepository, so the application receives a fresh one
    // that is not shared with other injections.
    application.userInfoRepository = userInfoRepository();
  }

  @Override
  public void inject(GoodsContainerViewPagerFragment fragment) {
    // ShopRepository is made with new over the shared ServiceManager, so each fragment injection
    // gets its own repository.
    GoodsContainerViewPagerFragment_MembersInjector.injectMShopRepository(fragment,
        new ShopRepository(serviceManagerProvider.get()));
  }

  @Override
  public void inject(GoodsDetailFragment fragment) {
    // A new DAO is made from the Application on every inject.
    GoodsDetailFragment_MembersInjector.injectAdvertListDao(fragment,
        AllAdvertListBeanGreenDaoImpl_Factory.newInstance(applicationProvider.get()));
  }

  @Override
  public void inject(BackgroundTaskHandler backgroundTaskHandler) {
    // Fetched once and reused for the context and for every DAO below.
    Application application = applicationProvider.get();
    BackgroundTaskHandler_MembersInjector.injectContext(backgroundTaskHandler, application);
    // The handler's DAOs are new on each inject, unlike the clients, which are shared.
    BackgroundTaskHandler_MembersInjector.injectBackgroundRequestTaskBeanGreenDao(backgroundTaskHandler,
        BackgroundRequestTaskBeanGreenDaoImpl_Factory.newInstance(application));
    // Built the same way as the application's SystemRepository, but as a separate instance.
    BackgroundTaskHandler_MembersInjector.injectSystemRepository(backgroundTaskHandler, systemRepository());
    BackgroundTaskHandler_MembersInjector.injectSendDynamicRepository(backgroundTaskHandler,
        BaseDynamicRepository_Factory.newInstance(serviceManagerProvider.get()));
    // The upload and dynamic repositories both take the one ServiceManager, so they share its
    // clients.
    BackgroundTaskHandler_MembersInjector.injectUpLoadRepository(backgroundTaskHandler,
        UpLoadRepository_Factory.newInstance(serviceManagerProvider.get()));
    BackgroundTaskHandler_MembersInjector.injectSendDynamicDataBeanV2Dao(backgroundTaskHandler,
        SendDynamicDataBeanV2GreenDaoImpl_Factory.newInstance(application));
    // The message repository gets the shared ServiceManager and a chat-group DAO newly made from
    // the Application.
    BackgroundTaskHandler_MembersInjector.injectMessageRepository(backgroundTaskHandler,
        BaseMessageRepository_Factory.newInstance(serviceManagerProvider.get(),
            ChatGroupBeanGreenDaoImpl_Factory.newInstance(application)));
  }

  /**
   * Built in two steps: constructor arguments go through the factory, then three DAO fields are
   * set through the members injector; the repository is complete only after all three are set.
   */
  private SystemRepository systemRepository() {
    Application application = applicationProvider.get();
    SystemRepository instance = SystemRepository_Factory.newInstance(serviceManagerProvider.get(), application);
    SystemRepository_MembersInjector.injectAllAdvertListBeanGreenDao(instance,
        AllAdvertListBeanGreenDaoImpl_Factory.newInstance(application));
    SystemRepository_MembersInjector.injectRealAdvertListBeanGreenDao(instance,
        new RealAdvertListBeanGreenDaoImpl(application));
    SystemRepository_MembersInjector.injectFeedTypeGreenDao(instance,
        FeedTypeGreenDaoImpl_Factory.newInstance(application));
    return instance;
  }

  private UserInfoRepository userInfoRepository() {
    // authRepository() runs again here on each call, so every UserInfoRepository wraps a new
    // AuthRepository.
    UserInfoRepository instance = UserInfoRepository_Factory.newInstance(serviceManagerProvider.get());
    UserInfoRepository_MembersInjector.injectAuthRepository(instance, authRepository());
    return instance;
  }

  /**
   * The constructor takes only the ServiceManager; the Application and thirteen DAOs are set
   * afterwards, each DAO newly made and backed by the same Application.
   */
  private AuthRepository authRepository() {
    Application application = applicationProvider.get();
    AuthRepository instance = AuthRepository_Factory.newInstance(serviceManagerProvider.get());
    AuthRepository_MembersInjector.injectApplication(instance, application);
    AuthRepository_MembersInjector.injectUserInfoBeanGreenDao(instance, UserInfoBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectDynamicDetailBeanGreenDao(instance, DynamicDetailBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectTopDynamicBeanGreenDao(instance, TopDynamicBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectDynamicToolBeanGreenDao(instance, DynamicToolBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectDynamicCommentBeanGreenDao(instance, DynamicCommentBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectHotExcluedIdGreenDao(instance, HotExcluedIdGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectFeedTypeGreenDao(instance, FeedTypeGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectDigedBeanGreenDao(instance, DigedBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectCommentedBeanGreenDao(instance, CommentedBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectSystemConversationBeanGreenDao(instance, SystemConversationBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectRechargeSuccessBeanGreenDao(instance, RechargeSuccessBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectCircleListBeanGreenDao(instance, CircleListBeanGreenDaoImpl_Factory.newInstance(application));
    AuthRepository_MembersInjector.injectUserTagBeanGreenDao(instance, UserTagBeanGreenDaoImpl_Factory.newInstance(application));
    return instance;
  }

  /**
   * Each setter throws right away on a null module; a module that was never set is caught later,
   * in build().
   */
  public static final class Builder {
    public AppModule appModule;

    public HttpClientModule httpClientModule;

    public ImageModule imageModule;

    public ServiceModule serviceModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder httpClientModule(HttpClientModule httpClientModule) {
      this.httpClientModule = Preconditions.checkNotNull(httpClientModule);
      return this;
    }

    public Builder imageModule(ImageModule imageModule) {
      this.imageModule = Preconditions.checkNotNull(imageModule);
      return this;
    }

    public Builder serviceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /** The three base modules must be set; ServiceModule has no state and is made if missing. */
    public AppComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the module class when it was
      // not set.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      Preconditions.checkBuilderRequirement(httpClientModule, HttpClientModule.class);
      Preconditions.checkBuilderRequirement(imageModule, ImageModule.class);
      // A ServiceModule the caller supplied, such as a subclass that overrides a provide method,
      // is kept; only a missing one is replaced.
      if (serviceModule == null) {
        this.serviceModule = new ServiceModule();
      }
      // The builder keeps its fields, so calling build() again makes a second, independent
      // component with its own once-made instances.
      return new DaggerAppComponent(appModule, httpClientModule, imageModule, serviceModule);
    }
  }
}
