/*
 * Builds the withdrawal screen's objects. The builder collects the presenter module and the app
 * component. inject(activity) then creates a presenter around the module's view, fills its members
 * and stores it in the activity. Nothing is cached, so every createPresenter call yields a new
 * presenter with new repositories built on the app component's service manager.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.base.BaseActivity_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerWithdrawalsComponent implements WithdrawalsComponent {
  public final WithdrawalsPresenterModule presenterModule;

  public final AppComponent appComponent;

  private DaggerWithdrawalsComponent(WithdrawalsPresenterModule presenterModuleParam,
      AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

    /**
     * Builds a new repository on every call. checkNotNullFromComponent throws if the app component
     * returns a null service manager.
     */
    private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

    /**
     * The inherited Application and the setup call come first, then the repositories. So setup
     * runs before mBaseDynamicRepository and mBillRepository are assigned.
     */
    public final WithDrawalsPresenter injectPresenter(WithDrawalsPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    WithDrawalsPresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
    return instance;
  }

  public final WithdrawalsActivity injectActivity(WithdrawalsActivity instance) {
    // The presenter is created here, during injection, not when the component is built.
    BaseActivity_MembersInjector.injectPresenter(instance, createPresenter());
    return instance;
  }

  public final WithDrawalsPresenter createPresenter() {
    // The view is the one the module holds, checked non-null by the provides factory.
    return injectPresenter(WithDrawalsPresenter_Factory.newInstance(WithdrawalsPresenterModule_ProvideContractViewFactory.provideContractView(presenterModule)));
  }

  @Override
  public void inject(WithdrawalsActivity activity) {
    injectActivity(activity);
  }

  public static final class Builder {
    public WithdrawalsPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder presenterModule(WithdrawalsPresenterModule presenterModule) {
      // Passing null throws at once rather than at build time.
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public WithdrawalsComponent build() {
      // build throws if either part was never set.
      Preconditions.checkBuilderRequirement(presenterModule, WithdrawalsPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerWithdrawalsComponent(presenterModule, appComponent);
    }
  }
}
