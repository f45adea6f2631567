/*
 * Provider-based factory for WalletInComePresenter: each get() pulls a view from its provider and
 * constructs the presenter around it. It then sets the Application, runs the setup call and sets
 * both repositories, in the same order the component uses. The static createPresenter is the bare
 * constructor step, which the component calls directly without any providers.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class WalletInComePresenter_Factory implements Factory<WalletInComePresenter> {
  /**
   * Providers are held rather than values, so every get() asks each one again and returns a new,
   * fully injected presenter.
   */
  public final Provider<WalletIncomeContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public WalletInComePresenter_Factory(Provider<WalletIncomeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  @Override
  public WalletInComePresenter get() {
    WalletInComePresenter instance = createPresenter(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    WalletInComePresenter_MembersInjector.injectMBillRepository(instance, billRepositoryProvider.get());
    return instance;
  }

  /**
   * Static alternative to the constructor, taking the same four providers in the same order.
   */
  public static WalletInComePresenter_Factory create(Provider<WalletIncomeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new WalletInComePresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider);
  }

  /**
   * Only constructs; the returned presenter has no Application or repositories until get() or a
   * members injector fills them.
   */
  public static WalletInComePresenter createPresenter(WalletIncomeContract.View view) {
    return new WalletInComePresenter(view);
  }
}
