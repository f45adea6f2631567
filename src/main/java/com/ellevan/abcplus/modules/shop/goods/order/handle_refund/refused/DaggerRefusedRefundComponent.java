/*
 * Builds the object graph for the refused-refund screen. A Builder collects a RefusedRefundModule
 * and an AppComponent, and build() hands both to the private constructor. initialize() then chains
 * providers: the view comes from the module, the Application and ServiceManager come from the
 * AppComponent, and three repositories are each made from that one ServiceManager provider.
 * inject() asks presenterProvider for a RefusedRefundPresenter and sets it on the activity through
 * BaseActivity_MembersInjector. The provider fields are assigned once in initialize and read on
 * every inject.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused;

import android.app.Application;

import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository_Factory;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository_Factory;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository_Factory;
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
public final class DaggerRefusedRefundComponent implements RefusedRefundComponent {
  public Provider<RefusedRefundContract.View> viewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<RefusedRefundPresenter> presenterProvider;

  private DaggerRefusedRefundComponent(RefusedRefundModule refusedRefundModuleParam,
      AppComponent appComponentParam) {
    // Only Builder.build() calls this constructor, so both arguments have already passed
    // checkBuilderRequirement by the time initialize runs.
    initialize(refusedRefundModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final RefusedRefundModule refusedRefundModuleParam,
      final AppComponent appComponentParam) {
    // Order matters here: each provider is built from ones assigned above it, so moving a line
    // below its consumer would pass a null provider into that consumer's create call.
    this.viewProvider = RefusedRefundModule_ProvideContractView$app_releaseFactory.create(refusedRefundModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // All three repositories share serviceManagerProvider, so each repository get() calls
    // serviceManager() on the AppComponent at that moment, not once during initialize.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    // The arguments follow RefusedRefundPresenter_Factory's constructor order: view, application,
    // base dynamic, shop, upload. Swapping two providers of different types will not compile, but
    // keep the order when adding a new one.
    this.presenterProvider = DoubleCheck.provider(RefusedRefundPresenter_Factory.create(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(RefusedRefundActivity refusedRefundActivity) {
    injectRefusedRefundActivity(refusedRefundActivity);
  }

  public final RefusedRefundActivity injectRefusedRefundActivity(
      RefusedRefundActivity instance) {
    // presenterProvider.get() walks the whole chain: it builds the presenter with its view, then
    // fills in the Application and the three repositories before the activity receives it.
    BaseActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
    return instance;
  }

  // Adapts AppComponent.serviceManager() into a Provider, calling it again on every get() rather
  // than keeping the first result.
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

  // Same adapter for AppComponent.Application(), so the presenter's Application is looked up each
  // time a presenter is made.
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

  // Both setters must be called before build(); checkBuilderRequirement fails the build if either
  // field is still null.
  public static final class Builder {
    public RefusedRefundModule refusedRefundModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setModule(RefusedRefundModule module) {
      this.refusedRefundModule = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public RefusedRefundComponent build() {
      Preconditions.checkBuilderRequirement(refusedRefundModule, RefusedRefundModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerRefusedRefundComponent(refusedRefundModule, appComponent);
    }
  }
}
