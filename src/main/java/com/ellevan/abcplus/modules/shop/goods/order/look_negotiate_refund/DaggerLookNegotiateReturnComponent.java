/*
 * Builds the object graph for the negotiated-return view screen. A Builder takes a
 * LookNegotiateReturnModule and an AppComponent, and build() checks both and hands them to
 * initialize(). initialize() assigns providers for the view, Application and ServiceManager, then
 * builds the base dynamic and shop repositories from the ServiceManager provider. It then builds
 * the presenter provider from those four. inject() pulls a LookNegotiateReturnPresenter from
 * presenterProvider and sets it on the activity.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerLookNegotiateReturnComponent implements LookNegotiateReturnComponent {
  public Provider<LookNegotiateReturnContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<LookNegotiateReturnPresenter> presenterProvider;

  private DaggerLookNegotiateReturnComponent(
      LookNegotiateReturnModule lookNegotiateReturnModuleParam,
      AppComponent appComponentParam) {
    // Only reachable through Builder.build(), so both arguments are non-null here.
    initialize(lookNegotiateReturnModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final LookNegotiateReturnModule lookNegotiateReturnModuleParam,
      final AppComponent appComponentParam) {
    // Assignment order is a dependency order: the repository factories read serviceManagerProvider
    // and the presenter factory reads everything above it, so a reordered line passes null.
    this.viewProvider = LookNegotiateReturnModule_ProvideContractView$app_releaseFactory.create(lookNegotiateReturnModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repositories share serviceManagerProvider, which calls AppComponent.serviceManager() on
    // each get().
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // There is no upload repository here; the presenter factory takes only view, application, base
    // dynamic and shop providers, in that order.
    this.presenterProvider = DoubleCheck.provider(LookNegotiateReturnPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(LookNegotiateReturnActivity lookNegotiateReturnActivity) {
    injectLookNegotiateReturnActivity(lookNegotiateReturnActivity);
  }

  public final LookNegotiateReturnActivity injectLookNegotiateReturnActivity(
      LookNegotiateReturnActivity instance) {
    // Building the presenter happens here: presenterProvider.get() constructs it with the module's
    // view and injects the Application and both repositories before the activity receives it.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  // Turns AppComponent.serviceManager() into a Provider and calls it again on every get().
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

  // Turns AppComponent.Application() into a Provider and calls it again on every get().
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

  // setModule and setAppComponent must both be called; build() fails through
  // checkBuilderRequirement if either is missing.
  public static final class Builder {
    public LookNegotiateReturnModule lookNegotiateReturnModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setModule(LookNegotiateReturnModule module) {
      this.lookNegotiateReturnModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LookNegotiateReturnComponent build() {
      Preconditions.checkBuilderRequirement(lookNegotiateReturnModule, LookNegotiateReturnModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLookNegotiateReturnComponent(lookNegotiateReturnModule, appComponent);
    }
  }
}
