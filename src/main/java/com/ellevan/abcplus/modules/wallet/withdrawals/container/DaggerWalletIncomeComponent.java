/*
 * Wires the income bill list screen: a caller gives the Builder a WalletIncomeModule and the
 * AppComponent, and inject() fills the fragment's presenter field. The presenter is built around
 * the view the module provides. Then its Application, setup call, BaseDynamicRepository and
 * BillRepository are set, in that order. Nothing is cached, so every inject() call makes a new
 * presenter and new repositories, and each repository asks appComponent for serviceManager()
 * again.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

/**
 * 收益
 */
@DaggerGenerated
public final class DaggerWalletIncomeComponent implements WalletIncomeComponent {
  /**
   * Both fields are fixed at build time and read on every injection: the module supplies the view,
   * and the AppComponent supplies the Application and serviceManager().
   */
  public final WalletIncomeModule walletIncomeModule;

  public final AppComponent appComponent;

  private DaggerWalletIncomeComponent(WalletIncomeModule walletIncomeModuleParam,
      AppComponent appComponentParam) {
    this.walletIncomeModule = walletIncomeModuleParam;
    this.appComponent = appComponentParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(WalletIncomeBilllistFragment walletIncomeBilllistFragment) {
    injectWalletIncomeBilllistFragment(walletIncomeBilllistFragment);
  }

  /**
   * Throws NullPointerException if appComponent.serviceManager() returns null; it is called once
   * per presenter, so each presenter gets its own repository object.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  public final WalletInComePresenter createWalletInComePresenter() {
    return injectWalletInComePresenter(WalletInComePresenter_Factory.createPresenter(WalletIncomeModule_ProvideContractView$app_releaseFactory.provideContractView(walletIncomeModule)));
  }

  /**
   * Inherited members go in first (Application, then the setup call, then the app-level
   * repository), then this presenter's own BillRepository; the factory and the members injector
   * keep the same order.
   */
  public final WalletInComePresenter injectWalletInComePresenter(
      WalletInComePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    WalletInComePresenter_MembersInjector.injectMBillRepository(instance, createBillRepository());
    return instance;
  }

  public final WalletIncomeBilllistFragment injectWalletIncomeBilllistFragment(
      WalletIncomeBilllistFragment instance) {
    WalletIncomeBilllistFragment_MembersInjector.injectMWalletInComePresenter(instance, createWalletInComePresenter());
    return instance;
  }

  public static final class Builder {
    public WalletIncomeModule walletIncomeModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder walletIncomeModule(WalletIncomeModule walletIncomeModule) {
      this.walletIncomeModule = Preconditions.checkNotNull(walletIncomeModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Both setters must be called before build(); a missing one makes checkBuilderRequirement
     * throw IllegalStateException naming that class, while passing null to a setter throws
     * NullPointerException at once.
     */
    public WalletIncomeComponent build() {
      Preconditions.checkBuilderRequirement(walletIncomeModule, WalletIncomeModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerWalletIncomeComponent(walletIncomeModule, appComponent);
    }
  }
}
