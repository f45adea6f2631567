/*
 * Wires the appeal-refused screen by building one LookAppealRefusedPresenter from a
 * LookAppealRefusedModule and an AppComponent and handing it to a LookAppealRefusedActivity.
 * Callers go through builder(), set both inputs, then call build(), which runs initialize once to
 * chain providers. The module supplies the contract view, the AppComponent supplies Application
 * and ServiceManager through two adapter providers, and the ServiceManager feeds both repository
 * factories. Nothing is constructed until inject runs, because initialize only links providers
 * together.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused;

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
public final class DaggerLookAppealRefusedComponent implements LookAppealRefusedComponent {
  public Provider<LookAppealRefusedContract.View> view;

  public Provider<Application> application;

  public Provider<ServiceManager> serviceManager;

  public Provider<BaseDynamicRepository> baseDynamicRepository;

  public Provider<ShopRepository> shopRepository;

  public Provider<LookAppealRefusedPresenter> presenter;

  private DaggerLookAppealRefusedComponent(LookAppealRefusedModule lookAppealRefusedModuleParam,
      AppComponent appComponentParam) {
    initialize(lookAppealRefusedModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final LookAppealRefusedModule lookAppealRefusedModuleParam,
      final AppComponent appComponentParam) {
    this.view = LookAppealRefusedModule_ProvideContractView$app_releaseFactory.create(lookAppealRefusedModuleParam);
    this.application = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManager = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    // Both repository factories take the same serviceManager provider, so it must be assigned
    // before these lines; moving them earlier would hand the factories a null provider.
    this.baseDynamicRepository = BaseDynamicRepository_Factory.create(serviceManager);
    this.shopRepository = ShopRepository_Factory.create(serviceManager);
    // Wrapped in DoubleCheck so every inject on this component gets the same presenter, and the
    // view, application and repositories are fetched only on the first get.
    this.presenter = DoubleCheck.provider(LookAppealRefusedPresenter_Factory.create(view, application, baseDynamicRepository, shopRepository));
  }

  @Override
  public void inject(LookAppealRefusedActivity activity) {
    injectActivity(activity);
  }

  /**
   * Returns the activity it was given after setting its presenter; the presenter is first created
   * here, not at build time.
   */
  public final LookAppealRefusedActivity injectActivity(LookAppealRefusedActivity instance) {
    BaseActivity_MembersInjector.injectPresenter(instance, presenter.get());
    return instance;
  }

  public static final class Builder {
    public LookAppealRefusedModule lookAppealRefusedModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder lookAppealRefusedModule(LookAppealRefusedModule lookAppealRefusedModule) {
      this.lookAppealRefusedModule = Preconditions.checkNotNull(lookAppealRefusedModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public LookAppealRefusedComponent build() {
      // Throws IllegalStateException naming the missing class if either setter was skipped, so the
      // component never starts with a null module or AppComponent.
      Preconditions.checkBuilderRequirement(lookAppealRefusedModule, LookAppealRefusedModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLookAppealRefusedComponent(lookAppealRefusedModule, appComponent);
    }
  }

  /**
   * Adapts the AppComponent's Application() accessor to a Provider; each get calls back into the
   * AppComponent and keeps nothing.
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
