/*
 * Wires the object graph for the RefundInputAddress screen and sets a RefundInputAddressActivity's
 * presenter. A Builder gathers a RefundInputAddressPresenterModule and an AppComponent, the
 * private constructor runs initialize once, and inject then obtains a RefundInputAddressPresenter
 * from the stored chain. The presenter is built from the module's contract view, the Application
 * and ServiceManager exposed by the AppComponent, and a BaseDynamicRepository and ShopRepository
 * both made from that ServiceManager. The providers live in fields, so every inject on one
 * component uses the same wiring.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address;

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
public final class DaggerRefundInputAddressPresenterComponent implements RefundInputAddressPresenterComponent {
  public Provider<RefundInputAddressContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<RefundInputAddressPresenter> presenterProvider;

  /**
   * Reached only from Builder.build, after both arguments were checked as present.
   */
  private DaggerRefundInputAddressPresenterComponent(
      RefundInputAddressPresenterModule refundInputAddressPresenterModule, AppComponent appComponent) {
    initialize(refundInputAddressPresenterModule, appComponent);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each create call copies the field values current at that moment, so providers are assigned in
   * dependency order; the presenter line must come last or it would capture null providers.
   */
  public final void initialize(RefundInputAddressPresenterModule refundInputAddressPresenterModule,
      AppComponent appComponent) {
    this.viewProvider = RefundInputAddressPresenterModule_ProvideContractView$app_releaseFactory.create(refundInputAddressPresenterModule);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponent);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponent);
    // The two repository factories share one serviceManagerProvider, so both draw their
    // ServiceManager from the same AppComponent accessor.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // Presenter creation goes through the DoubleCheck.provider wrapper around
    // RefundInputAddressPresenter_Factory, and every inject call asks this stored provider.
    this.presenterProvider = DoubleCheck.provider(RefundInputAddressPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(RefundInputAddressActivity activity) {
    injectRefundInputAddressActivity(activity);
  }

  /**
   * Fetches the presenter at call time and hands it to the base activity injector; the activity
   * itself is returned unchanged so callers can chain.
   */
  public final RefundInputAddressActivity injectRefundInputAddressActivity(
      RefundInputAddressActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  /**
   * Holds the two required inputs until build; setters return the builder, and a repeated call
   * keeps the later argument.
   */
  public static final class Builder {
    public RefundInputAddressPresenterModule refundInputAddressPresenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder refundInputAddressPresenterModule(
        RefundInputAddressPresenterModule refundInputAddressPresenterModule) {
      this.refundInputAddressPresenterModule = Preconditions.checkNotNull(refundInputAddressPresenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public RefundInputAddressPresenterComponent build() {
      // If either setter was skipped, checkBuilderRequirement throws an IllegalStateException
      // naming that type before any wiring starts.
      Preconditions.checkBuilderRequirement(refundInputAddressPresenterModule, RefundInputAddressPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerRefundInputAddressPresenterComponent(refundInputAddressPresenterModule, appComponent);
    }
  }

  /**
   * Provider over AppComponent.Application(); it stores only the AppComponent and asks it again
   * each time get runs.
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
   * Provider over AppComponent.serviceManager(), looked up afresh on every get and passed through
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
