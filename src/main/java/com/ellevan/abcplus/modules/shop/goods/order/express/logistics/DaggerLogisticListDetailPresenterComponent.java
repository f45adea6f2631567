/*
 * Wires the logistics detail screen by building a chain of providers and injecting a presenter
 * into a LogisticListDetailFragment. The Builder collects a LogisticListDetailPresenterModule and
 * an AppComponent, and the private constructor passes both to initialize. initialize stores every
 * provider in a field, so inject works only after it has run; the constructor makes sure of this
 * by calling it first. The view comes from the module, Application and ServiceManager are read
 * from the AppComponent only when their providers' get runs, and both repositories are built from
 * the same ServiceManager provider.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerLogisticListDetailPresenterComponent implements LogisticListDetailPresenterComponent {
  public Provider<LogisticListDetailContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<LogisticListDetailPresenter> presenterProvider;

  private DaggerLogisticListDetailPresenterComponent(
      LogisticListDetailPresenterModule logisticListDetailPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(logisticListDetailPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(
      final LogisticListDetailPresenterModule logisticListDetailPresenterModuleParam,
      final AppComponent appComponentParam) {
    // The view provider keeps the module itself, so the module's provideView is called each time
    // this provider is asked, not during initialize.
    this.viewProvider =
        LogisticListDetailPresenterModule_ProvideContractView$app_releaseFactory.create(
            logisticListDetailPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repository factories take serviceManagerProvider, so it must be assigned before these
    // lines; otherwise they would capture a null provider.
    this.baseDynamicRepositoryProvider =
        BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // The presenter factory takes its providers in the order view, application, base dynamic
    // repository, shop repository, matching its constructor, and the factory is passed to
    // DoubleCheck.provider before it is stored.
    this.presenterProvider = DoubleCheck.provider(LogisticListDetailPresenter_Factory.create(
        viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(LogisticListDetailFragment fragment) {
    injectFragment(fragment);
  }

  public final LogisticListDetailFragment injectFragment(LogisticListDetailFragment instance) {
    // Gets a presenter from presenterProvider and writes it into the fragment through the
    // injector's static setter; the same fragment is returned so the call can be chained.
    LogisticListDetailFragment_MembersInjector.injectLogisticListPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Both setters must be called before build, because build runs checkBuilderRequirement on each
   * field and fails if either is still unset, before any component exists.
   */
  public static final class Builder {
    public LogisticListDetailPresenterModule logisticListDetailPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder logisticListDetailPresenterModule(
        LogisticListDetailPresenterModule logisticListDetailPresenterModule) {
      this.logisticListDetailPresenterModule = Preconditions.checkNotNull(logisticListDetailPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LogisticListDetailPresenterComponent build() {
      Preconditions.checkBuilderRequirement(logisticListDetailPresenterModule, LogisticListDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLogisticListDetailPresenterComponent(logisticListDetailPresenterModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application accessor to a Provider for the presenter factory; the
   * accessor runs on each get, and its result passes through Preconditions.checkNotNullFromComponent before being
   * returned.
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
   * Same adapter shape for ServiceManager, which the two repository factories share.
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
