/*
 * Wires the activities container screen. build collects a module and an AppComponent, initialize
 * turns them into a chain of providers, and inject places a presenter into ActivitiesActivity. The
 * presenter provider is wrapped in DoubleCheck, so every injection through one component instance
 * shares a single presenter. Application and ServiceManager are read from the AppComponent through
 * the two nested adapter providers each time they are requested.
 */
package com.ellevan.abcplus.modules.activities.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository_Factory;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerActivitiesContainerComponent implements ActivitiesContainerComponent {
  public Provider<ActivitiesMainContract.ContainerView> containerViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public Provider<ActivitiesContainerPresenter> presenterProvider;

  /**
   * The constructor is private, so instances come only from Builder.build, after both inputs have
   * been checked.
   */
  private DaggerActivitiesContainerComponent(ActivitiesContainerPresenterModule module,
      AppComponent appComponent) {

    initialize(module, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(
      final ActivitiesContainerPresenterModule module, 
      final AppComponent appComponent) {

    // Providers are built in dependency order: serviceManagerProvider must exist before the two
    // repository factories that take it, and all four inputs must exist before the presenter
    // factory.
    this.containerViewProvider = ActivitiesContainerPresenterModule_ProvideContainerViewFactory.create(module);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.activitiesRepositoryProvider = ActivitiesRepository_Factory.create(serviceManagerProvider);
    // DoubleCheck caches the first presenter it builds. For example, two inject calls on this
    // component receive the same presenter, and its dependencies are fetched only for that first
    // build.
    this.presenterProvider = DoubleCheck.provider(ActivitiesContainerPresenter_Factory.create(containerViewProvider, applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider));
  }

  @Override
  public void inject(ActivitiesActivity activity) {
    injectActivity(activity);
  }

  public final ActivitiesActivity injectActivity(ActivitiesActivity instance) {
    // Sets the activity's presenter through BaseActivity's injector; after the first call,
    // presenterProvider.get() returns the cached instance.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Both setters reject null immediately with NullPointerException. build throws
   * IllegalStateException naming the missing class if either setter was never called.
   */
  public static final class Builder {
    public ActivitiesContainerPresenterModule module;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public Builder setModule(ActivitiesContainerPresenterModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public ActivitiesContainerComponent build() {
      Preconditions.checkBuilderRequirement(module, ActivitiesContainerPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerActivitiesContainerComponent(module, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application accessor to a Provider. The accessor is called on every
   * get with no caching, and a null result throws.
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
   * Same adapter for ServiceManager; both repository factories read it through this provider.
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
