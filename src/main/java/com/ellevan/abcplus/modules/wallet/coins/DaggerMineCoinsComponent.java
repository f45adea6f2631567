/*
 * Creates and wires the presenter for a CoinsFragment. The Builder takes a
 * MineCoinsPresenterModule and an AppComponent, and build() requires both. Each inject call
 * creates a new MineIntegrationPresenter: its view comes from the module, and its application,
 * methods, dynamic repository and bill repository are filled in before it is handed to the
 * fragment. Nothing is cached, so every injection also gets new repositories. Each repository
 * wraps the AppComponent's service manager, and a null service manager or Application from the
 * AppComponent throws at once.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.base.AppComponent;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment;
import com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment_MembersInjector;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter_Factory;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DaggerMineCoinsComponent implements MineCoinsComponent {
  public final MineCoinsPresenterModule presenterModule;

  public final AppComponent appComponent;

  /**
   * Returns a new repository on every call; checkNotNullFromComponent throws if the AppComponent
   * hands back a null service manager.
   */
  private BaseDynamicRepository createBaseDynamicRepository() {
    return new BaseDynamicRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  private BillRepository createBillRepository() {
    return new BillRepository(Preconditions.checkNotNullFromComponent(appComponent.serviceManager()));
  }

  /**
   * The view passed to the presenter is whatever the module's provideView returns, which is the
   * view given to the module's constructor.
   */
  public final MineIntegrationPresenter createMineIntegrationPresenter() {
    return injectMineIntegrationPresenter(
        MineIntegrationPresenter_Factory.newInstance(MineCoinsPresenterModule_ProvideViewFactory.provideView(presenterModule)));
  }

  /**
   * Gives the fragment a newly built presenter, so calling inject twice replaces the first
   * presenter with a second one.
   */
  public final CoinsFragment injectCoinsFragment(CoinsFragment instance) {
    CoinsFragment_MembersInjector.injectMineIntegrationPresenter(instance, createMineIntegrationPresenter());
    return instance;
  }

  /**
   * Fills the base presenter members first (application, then injectMethods), then the app-wide
   * dynamic repository, then the bill repository that MineIntegrationPresenter adds.
   */
  public final MineIntegrationPresenter injectMineIntegrationPresenter(MineIntegrationPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, Preconditions.checkNotNullFromComponent(appComponent.Application()));
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, createBaseDynamicRepository());
    MineIntegrationPresenter_MembersInjector.injectBillRepository(instance, createBillRepository());
    return instance;
  }

  /**
   * Reached only through Builder.build, which has already checked that neither argument is null.
   */
  private DaggerMineCoinsComponent(
      MineCoinsPresenterModule presenterModuleParam, AppComponent appComponentParam) {
    this.presenterModule = presenterModuleParam;
    this.appComponent = appComponentParam;

  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(CoinsFragment coinsFragment) {
    injectCoinsFragment(coinsFragment);
  }

  public static final class Builder {
    public MineCoinsPresenterModule presenterModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder setPresenterModule(MineCoinsPresenterModule presenterModule) {
      // A null module is rejected here, when it is set, so the failure points at the caller rather
      // than at build().
      this.presenterModule = Preconditions.checkNotNull(presenterModule);
      return this;
    }

    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public MineCoinsComponent build() {
      // If a setter was never called, checkBuilderRequirement throws IllegalStateException naming
      // the missing class; otherwise both fields are non-null.
      Preconditions.checkBuilderRequirement(presenterModule, MineCoinsPresenterModule.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerMineCoinsComponent(presenterModule, appComponent);
    }
  }
}
