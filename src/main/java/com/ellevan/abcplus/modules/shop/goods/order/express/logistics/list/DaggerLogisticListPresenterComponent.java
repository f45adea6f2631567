/*
 * Wires the logistics list screen by building a chain of providers and injecting a presenter into
 * a LogisticListFragment. The Builder takes a LogisticListPresenterModule and an AppComponent, and
 * the private constructor passes them to initialize, which must fill every provider field before
 * inject is called. The view comes from the module, Application and ServiceManager are read from
 * the AppComponent on demand, and both repositories share one ServiceManager provider.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list;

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
public final class DaggerLogisticListPresenterComponent implements LogisticListPresenterComponent {
  public Provider<LogisticListContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<LogisticListPresenter> presenterProvider;

  private DaggerLogisticListPresenterComponent(
      LogisticListPresenterModule logisticListPresenterModuleParam,
      AppComponent appComponentParam) {

    initialize(logisticListPresenterModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(
      final LogisticListPresenterModule logisticListPresenterModuleParam,
      final AppComponent appComponentParam) {
    // The view provider holds the module and calls its provideView only when asked, not during
    // initialize.
    this.viewProvider =
        LogisticListPresenterModule_ProvideContractView$app_releaseFactory.create(
            logisticListPresenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // serviceManagerProvider must be assigned above these lines, since both repository factories
    // capture it here.
    this.baseDynamicRepositoryProvider =
        BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // The provider order is view, application, base dynamic repository, shop repository, the same
    // order the factory's constructor expects; the result of DoubleCheck.provider is what inject draws
    // from.
    this.presenterProvider = DoubleCheck.provider(LogisticListPresenter_Factory.create(
        viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(LogisticListFragment fragment) {
    injectFragment(fragment);
  }

  public final LogisticListFragment injectFragment(LogisticListFragment instance) {
    // Takes a presenter from presenterProvider and sets it on the fragment through the static
    // setter, then returns the fragment for chaining.
    LogisticListFragment_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * build rejects a missing module or AppComponent through checkBuilderRequirement, so both
   * setters are required before a component can exist.
   */
  public static final class Builder {
    public LogisticListPresenterModule logisticListPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder logisticListPresenterModule(
        LogisticListPresenterModule logisticListPresenterModule) {
      this.logisticListPresenterModule = Preconditions.checkNotNull(logisticListPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LogisticListPresenterComponent build() {
      Preconditions.checkBuilderRequirement(logisticListPresenterModule, LogisticListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLogisticListPresenterComponent(logisticListPresenterModule, appComponent);
    }
  }

  /**
   * Turns the AppComponent's Application accessor into a Provider; the accessor runs on each get,
   * and its value passes through Preconditions.checkNotNullFromComponent.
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
   * The same adapter for ServiceManager, feeding both repository factories.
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
