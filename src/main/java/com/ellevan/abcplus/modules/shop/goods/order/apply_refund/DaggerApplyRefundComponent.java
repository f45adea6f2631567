/*
 * Wires an apply-refund activity to its presenter. Builder collects an ApplyRefundModule and an
 * AppComponent, build() checks both and calls the private constructor, and initialize() links the
 * providers. The presenter factory then gets the module's view, the Application and three
 * repositories. The base dynamic, shop and upload repository factories all receive the same
 * ServiceManager provider taken from the AppComponent. inject() reads the presenter through the
 * wrapped presenter provider and sets it on the activity, so initialize() has to run before any
 * injection, and the constructor ensures it does.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund;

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
public final class DaggerApplyRefundComponent implements ApplyRefundComponent {
  // Asks the builder's module for the view each time it is read.
  public Provider<ApplyRefundContract.View> provideContractView$app_releaseProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<UpLoadRepository> upLoadRepositoryProvider;

  public Provider<ApplyRefundPresenter> applyRefundPresenterProvider;

  // Private, so the only way in is Builder.build(), after both inputs have been checked.
  private DaggerApplyRefundComponent(ApplyRefundModule applyRefundModuleParam, AppComponent appComponentParam) {
    initialize(applyRefundModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final ApplyRefundModule applyRefundModuleParam, final AppComponent appComponentParam) {
    // Fields are assigned in dependency order. serviceManagerProvider must hold its adapter before
    // the three repository factories are created, because each create() call is passed the field's
    // current value, and any other order would hand them null.
    this.provideContractView$app_releaseProvider = ApplyRefundModule_ProvideContractView$app_releaseFactory.create(applyRefundModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    this.upLoadRepositoryProvider = UpLoadRepository_Factory.create(serviceManagerProvider);
    // The presenter factory is wrapped with DoubleCheck.provider and stored, and injection always goes
    // through this stored provider, not the raw factory.
    this.applyRefundPresenterProvider = DoubleCheck.provider(ApplyRefundPresenter_Factory.create(provideContractView$app_releaseProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider));
  }

  @Override
  public void inject(ApplyRefundActivity activity) {
    injectApplyRefundActivity(activity);
  }

  public final ApplyRefundActivity injectApplyRefundActivity(ApplyRefundActivity instance) {
    // The presenter is fetched only when an activity is injected, not when the component is built.
    BaseActivity_MembersInjector.injectPresenter(instance, applyRefundPresenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public ApplyRefundModule applyRefundModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder applyRefundModule(ApplyRefundModule applyRefundModule) {
      this.applyRefundModule = Preconditions.checkNotNull(applyRefundModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ApplyRefundComponent build() {
      // checkBuilderRequirement throws IllegalStateException if the module or AppComponent was
      // never set, so a half-filled builder fails here rather than during injection.
      Preconditions.checkBuilderRequirement(applyRefundModule, ApplyRefundModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerApplyRefundComponent(applyRefundModule, appComponent);
    }
  }

  // Adapts AppComponent.Application() to a Provider. It keeps only the AppComponent reference and
  // calls back into it on every get().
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

  // Same adapter for serviceManager(); this one instance feeds all three repository factories.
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
