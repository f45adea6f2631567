/*
 * Creates an IntegrationDetailPresenter and injects it into an IntegrationDetailListFragment. A
 * Builder collects an IntegrationDetailPresenterModule and an AppComponent, and build checks that
 * both are set. inject builds the presenter around the module's contract view, fills its
 * application, methods, BaseDynamicRepository and BillRepository, and then writes it into the
 * fragment.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerIntegrationDetailComponent implements IntegrationDetailComponent {
  public final AppComponent appComponent;

  public final IntegrationDetailPresenterModule presenterModule;

  private DaggerIntegrationDetailComponent(IntegrationDetailPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  // Both repository helpers create a new object on each call and read serviceManager from the
  // AppComponent each time, so every presenter gets its own repositories.
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(IntegrationDetailListFragment integrationDetailListFragment) {
    injectIntegrationDetailListFragment(integrationDetailListFragment);
  }

  public final IntegrationDetailListFragment injectIntegrationDetailListFragment(
      IntegrationDetailListFragment instance) {
    // Each inject call creates a fresh presenter, so injecting the same fragment twice replaces
    // the earlier one.
    IntegrationDetailListFragment_MembersInjector.injectIntegrationDetailPresenter(instance, createIntegrationDetailPresenter());
    return instance;
  }

  public final IntegrationDetailPresenter injectIntegrationDetailPresenter(
      IntegrationDetailPresenter instance) {
    // Fields are filled in a fixed order: the BasePresenter_MembersInjector steps, then the
    // AppBasePresenter repository, then the BillRepository. IntegrationDetailPresenter_Factory and
    // IntegrationDetailPresenter_MembersInjector use the same sequence.
    BasePresenter_MembersInjector.injectApplication(
        instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    IntegrationDetailPresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
    return instance;
  }

  public final IntegrationDetailPresenter createIntegrationDetailPresenter() {
    // The constructor's view comes from presenterModule.provideContractView, so the module given
    // to the Builder decides which view the presenter reports to.
    return injectIntegrationDetailPresenter(IntegrationDetailPresenter_Factory.newInstance(IntegrationDetailPresenterModule_ProvideContractView$app_releaseFactory.provideContractView(presenterModule)));
  }

  public static final class Builder {
    public IntegrationDetailPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(IntegrationDetailPresenterModule presenterModule) {
      // The setters can be called in any order and repeated; the last value wins.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public IntegrationDetailComponent build() {
      // build fails if either setter was skipped, so both are required before inject can be
      // reached.
      Preconditions.checkBuilderRequirement(presenterModule, IntegrationDetailPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerIntegrationDetailComponent(presenterModule, appComponent);
    }
  }
}
