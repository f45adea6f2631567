/*
 * Builds the object graph for the home screen. A Builder collects a HomePresenterModule and an
 * AppComponent, and the private constructor chains providers in initialize. inject then hands a
 * HomePresenter to a HomeActivity. The Application and ServiceManager are fetched from
 * AppComponent on each request, the repositories and DAO come from their factories, and the
 * presenter is created once per component instance. initialize always completes before inject can
 * be reached, because the constructor runs it.
 */
package com.ellevan.abcplus.modules.home;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl_Factory;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerHomeComponent implements HomeComponent {
  public Provider<HomeContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> dynamicRepository;

  public Provider<ChatGroupBeanGreenDaoImpl> chatGroupDao;

  public Provider<BaseMessageRepository> messageRepository;

  public Provider<HomePresenter> presenter;

  private DaggerHomeComponent(HomePresenterModule homePresenterModuleParam, AppComponent appComponent) {

    initialize(homePresenterModuleParam, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory create call stores the provider references passed to it. A
   * provider field must therefore be assigned before any line that uses it. Moving the application
   * or serviceManager assignment below its users would hand null providers to the DAO and
   * repository factories.
   */
  public final void initialize(final HomePresenterModule homePresenterModuleParam, final AppComponent appComponent) {
    this.view = HomePresenterModule_ProvideMessageContractViewFactory.create(homePresenterModuleParam);
    this.application = new ApplicationProvider(appComponent);
    this.serviceManager = new ServiceManagerProvider(appComponent);
    this.dynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.chatGroupDao = ChatGroupBeanGreenDaoImpl_Factory.create(application);
    this.messageRepository = BaseMessageRepository_Factory.create(serviceManager, chatGroupDao);
    // DoubleCheck.provider caches the first HomePresenter it builds, so every inject from this
    // component shares one presenter. The view, application and repository providers are asked
    // only once, when that presenter is made.
    this.presenter = DoubleCheck.provider(HomePresenter_Factory.create(view, application, dynamicRepository, messageRepository));
  }

  @Override
  public void inject(HomeActivity activity) {
    injectHomeActivity(activity);
  }

  /**
   * Sets the cached presenter on the activity through the base activity's members injector, then
   * returns the same instance.
   */
  public final HomeActivity injectHomeActivity(HomeActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class ApplicationProvider implements Provider<Application> {
    public final AppComponent appComponent;

    public ApplicationProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
      // Asks AppComponent again on every get, with no caching here. A null return throws
      // NullPointerException rather than reaching the factories that depend on it.
      return Preconditions.checkNotNullFromComponent(appComponent.Application());
    }
  }

  public static final class ServiceManagerProvider implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public ServiceManagerProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

  public static final class Builder {
    public HomePresenterModule homePresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException at once on a null module, so a bad
     * argument fails at the setter rather than later at build.
     */
    public Builder setPresenterModule(HomePresenterModule homePresenterModule) {
      this.homePresenterModule = Preconditions.checkNotNull(homePresenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Both dependencies go through Preconditions.checkBuilderRequirement with their class before the component is
     * constructed.
     */
    public HomeComponent build() {
      Preconditions.checkBuilderRequirement(homePresenterModule, HomePresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerHomeComponent(homePresenterModule, appComponent);
    }
  }
}
