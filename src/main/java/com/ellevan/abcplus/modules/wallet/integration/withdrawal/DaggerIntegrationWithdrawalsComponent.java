/*
 * Wires an IntegrationWithdrawalsActivity with a freshly built presenter. inject leads to
 * injectActivity, which calls createPresenter. That takes the view from presenterModule,
 * constructs the presenter with it, and lets injectPresenter set the application, run setup and
 * attach two repositories built over appComponent's service manager. Nothing is cached, so every
 * inject call yields a new presenter and new repositories. The Builder must receive both
 * presenterModule and appComponent before build.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerIntegrationWithdrawalsComponent implements IntegrationWithdrawalsComponent {
  public final IntegrationWithdrawalsPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerIntegrationWithdrawalsComponent(IntegrationWithdrawalsPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call builds a new repository over whatever serviceManager appComponent returns, so the
   * dynamic and bill repositories of one presenter are separate objects.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  /**
   * Same order as IntegrationWithdrawalsPresenter_MembersInjector.injectMembers, but the values
   * are created inline instead of read from providers.
   */
  public final IntegrationWithdrawalsPresenter injectPresenter(IntegrationWithdrawalsPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    IntegrationWithdrawalsPresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
    return instance;
  }

  public final IntegrationWithdrawalsActivity injectActivity(IntegrationWithdrawalsActivity instance) {
    // The activity gets a presenter that is already fully injected, because createPresenter
    // finishes injectPresenter before it returns.
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  public final IntegrationWithdrawalsPresenter createPresenter() {
    // Read from the inside out: take the view from presenterModule, construct the presenter around
    // it, then inject its members.
    return injectPresenter(IntegrationWithdrawalsPresenter_Factory.newInstance(IntegrationWithdrawalsPresenterModule_ProvideContractView$app_releaseFactory.provideContractView(presenterModule)));
  }

  @Override
  public void inject(IntegrationWithdrawalsActivity activity) {
    injectActivity(activity);
  }

  public static final class Builder {
    public IntegrationWithdrawalsPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(IntegrationWithdrawalsPresenterModule presenterModule) {
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public IntegrationWithdrawalsComponent build() {
      // Throws IllegalStateException naming the missing type if either setter was never called, so
      // a half-configured builder fails here rather than at inject time.
      Preconditions.checkBuilderRequirement(presenterModule, IntegrationWithdrawalsPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerIntegrationWithdrawalsComponent(presenterModule, appComponent);
    }
  }
}
