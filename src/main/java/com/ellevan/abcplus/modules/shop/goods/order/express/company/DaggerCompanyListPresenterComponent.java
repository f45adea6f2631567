/*
 * Wires the company-list screen: the builder collects a CompanyListPresenterModule and an
 * AppComponent, the private constructor hands them to initialize, which chains providers from the
 * view and from the AppComponent's service manager and Application up to the presenter, and inject
 * sets that presenter on a CompanyListFragment. build must be called with both parts set before
 * any injection can happen. The adapter classes at the end read values from the AppComponent only
 * when asked, not when the component is built.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company;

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
public final class DaggerCompanyListPresenterComponent implements CompanyListPresenterComponent {
  public Provider<CompanyListContract.View> contractViewProvider;

  public Provider<Application> applicationProvider;

  public Provider<ServiceManager> serviceManagerProvider;

  public Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public Provider<ShopRepository> shopRepositoryProvider;

  public Provider<CompanyListPresenter> presenterProvider;

  private DaggerCompanyListPresenterComponent(CompanyListPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {

    initialize(presenterModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  public final void initialize(final CompanyListPresenterModule presenterModuleParam,
      final AppComponent appComponentParam) {
    // Each provider is assigned before any later create call that takes it, because create
    // receives the field's current value; moving the serviceManagerProvider line below the
    // repository lines would hand them null.
    this.contractViewProvider = CompanyListPresenterModule_ProvideContractView$app_releaseFactory.create(presenterModuleParam);
    this.applicationProvider = new com_ellevan_abcplus_base_AppComponent_Application(appComponentParam);
    this.serviceManagerProvider = new com_ellevan_abcplus_base_AppComponent_serviceManager(appComponentParam);
    this.baseDynamicRepositoryProvider = BaseDynamicRepository_Factory.create(serviceManagerProvider);
    this.shopRepositoryProvider = ShopRepository_Factory.create(serviceManagerProvider);
    // Only the presenter factory goes through DoubleCheck.provider before being stored; the view and
    // repository providers are stored as they are.
    this.presenterProvider = DoubleCheck.provider(CompanyListPresenter_Factory.create(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider));
  }

  @Override
  public void inject(CompanyListFragment companyListFragment) {
    injectCompanyListFragment(companyListFragment);
  }

  public final CompanyListFragment injectCompanyListFragment(CompanyListFragment instance) {
    // The presenter comes from presenterProvider, so the fragment receives one whose view,
    // Application and both repositories were already set by CompanyListPresenter_Factory.get.
    CompanyListFragment_MembersInjector.injectMCompanyListPresenter(instance, presenterProvider.get());
    return instance;
  }

  public static final class Builder {
    public CompanyListPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(CompanyListPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public CompanyListPresenterComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing class if
      // presenterModule or appComponent was never set, so both builder calls are required.
      Preconditions.checkBuilderRequirement(presenterModule, CompanyListPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerCompanyListPresenterComponent(presenterModule, appComponent);
    }
  }

  public static final class com_ellevan_abcplus_base_AppComponent_serviceManager implements Provider<ServiceManager> {
    public final AppComponent appComponent;

    public com_ellevan_abcplus_base_AppComponent_serviceManager(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ServiceManager get() {
      // appComponent.serviceManager() is called on every get, so each repository built through
      // this adapter asks the AppComponent afresh.
      return Preconditions.checkNotNullFromComponent(appComponent.serviceManager());
    }
  }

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
}
