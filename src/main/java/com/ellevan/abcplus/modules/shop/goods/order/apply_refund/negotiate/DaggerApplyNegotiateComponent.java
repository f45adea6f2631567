/*
 * Wires the apply-negotiate screen. A Builder collects an ApplyNegotiateModule and an
 * AppComponent, build checks that both are present, and the private constructor runs initialize to
 * connect the providers. Data flows from the module's view and the AppComponent's Application and
 * ServiceManager, through three repository factories that all take that service manager, into the
 * presenter factory. inject then gives the resulting presenter to an ApplyNegotiateActivity
 * through the base activity injector. The provider fields are assigned once, in initialize, and
 * are read later, when inject is called.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate;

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
public final class DaggerApplyNegotiateComponent implements ApplyNegotiateComponent {
  public Provider<ApplyNegotiateContract.View> contractView;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<ApplyNegotiatePresenter> applyNegotiatePresenterProvider;

  private DaggerApplyNegotiateComponent(ApplyNegotiateModule applyNegotiateModuleParam,
      AppComponent appComponentParam) {

    initialize(applyNegotiateModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters. Each provider is built from fields assigned above it, and those fields start as
   * null, so moving serviceManagerProvider below the repository factories would pass null into
   * them.
   */
  public final void initialize(final ApplyNegotiateModule applyNegotiateModuleParam,
      final AppComponent appComponentParam) {
    this.contractView = ApplyNegotiateModule_ProvideContractView$app_releaseFactory.create(applyNegotiateModuleParam);
    // Application and ServiceManager come from the parent AppComponent through the adapter classes
    // at the bottom, which call into it on every get.
    this.application = new Application__Provider(appComponentParam);
    this.serviceManagerProvider = new ServiceManagerProvider(appComponentParam);
    // All three repositories draw from the one serviceManagerProvider instance.
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    // Only the result of wrapping the presenter factory with DoubleCheck.provider is stored, and inject
    // reads presenters only through that field.
    this.applyNegotiatePresenterProvider = DoubleCheck.provider(ApplyNegotiatePresenter_Factory.create(contractView, application, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(ApplyNegotiateActivity activity) {
    injectApplyNegotiateActivity(activity);
  }

  public final ApplyNegotiateActivity injectApplyNegotiateActivity(
      ApplyNegotiateActivity instance) {
    // Each inject call asks the stored provider for a presenter and sets it on the activity. The
    // same activity is returned, so the call can be chained.
    BaseActivity_MembersInjector.injectPresenter(instance, applyNegotiatePresenterProvider.get());
    return instance;
  }

  /**
   * Its constructor is private, so it can be reached only through builder(). Both setters must be
   * called before build.
   */
  public static final class Builder {
    public ApplyNegotiateModule applyNegotiateModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public ApplyNegotiateComponent build() {
      // checkBuilderRequirement throws when a part was never set, so a missing module or
      // AppComponent fails here rather than later inside initialize.
      Preconditions.checkBuilderRequirement(applyNegotiateModule, ApplyNegotiateModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerApplyNegotiateComponent(applyNegotiateModule, appComponent);
    }

    public Builder applyNegotiateModule(ApplyNegotiateModule applyNegotiateModule) {
      // The argument passes through Preconditions.checkNotNull before it is stored. Calling the setter again
      // replaces the earlier value.
      this.applyNegotiateModule = Preconditions.checkNotNull(applyNegotiateModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  public static final class Application__Provider implements Provider<Application> {
    public final AppComponent appComponent;

    public Application__Provider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public Application get() {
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
}
