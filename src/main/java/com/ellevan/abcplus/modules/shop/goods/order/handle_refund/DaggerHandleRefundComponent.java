/*
 * Assembles the object graph for the refund-handling screen from a HandleRefundModule and an
 * AppComponent, then sets a HandleRefundActivity's presenter. The builder collects both inputs,
 * the constructor wires every provider once in initialize, and inject later pulls a
 * HandleRefundPresenter through that chain. The presenter needs the contract view from the module,
 * the Application and ServiceManager from the AppComponent, and two repositories built on that
 * ServiceManager. All providers are kept in fields, so one component instance uses the same wiring
 * for every inject call.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.evratix.common.base.BaseActivity_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DaggerHandleRefundComponent implements HandleRefundComponent {
  public Provider<HandleRefundContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<HandleRefundPresenter> presenterProvider;

  /**
   * Private, so the only way in is builder().build(), which has already checked that both
   * arguments were supplied.
   */
  private DaggerHandleRefundComponent(HandleRefundModule handleRefundModule, AppComponent appComponent) {
    initialize(handleRefundModule, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters here: each create call receives the field values current at that
   * moment, so a provider must be assigned before any line that passes it on; moving the presenter
   * line up would hand null providers to HandleRefundPresenter_Factory.
   */
  public final void initialize(HandleRefundModule handleRefundModule, AppComponent appComponent) {
    this.viewProvider = HandleRefundModule_ProvideContractView$app_releaseFactory.create(handleRefundModule);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
    // Both repository factories receive the same serviceManagerProvider, so they draw on one
    // ServiceManager source from the AppComponent.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // The presenter factory is wrapped by DoubleCheck.provider before being stored, and every presenter
    // request in this component goes through that wrapper.
    this.presenterProvider = DoubleCheck.provider(HandleRefundPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(HandleRefundActivity activity) {
    injectHandleRefundActivity(activity);
  }

  /**
   * Fetches a presenter from presenterProvider at the moment of the call and hands it to the base
   * activity injector, then returns the same activity so callers can chain.
   */
  public final HandleRefundActivity injectHandleRefundActivity(HandleRefundActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Both setters must be called before build; calling one twice keeps the last value.
   */
  public static final class Builder {
    public HandleRefundModule handleRefundModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder handleRefundModule(HandleRefundModule handleRefundModule) {
      this.handleRefundModule = Preconditions.checkNotNull(handleRefundModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public HandleRefundComponent build() {
      // checkBuilderRequirement throws an IllegalStateException naming the missing type when a
      // setter was never called, so no half-wired component is created.
      Preconditions.checkBuilderRequirement(handleRefundModule, HandleRefundModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerHandleRefundComponent(handleRefundModule, appComponent);
    }
  }

  /**
   * Adapts AppComponent.Application() to a Provider; it keeps no value of its own and asks the
   * AppComponent again on every get.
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
   * Same adapter for AppComponent.serviceManager(), queried anew on each get and passed through
   * Preconditions.checkNotNullFromComponent.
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
