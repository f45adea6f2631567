/*
 * Builds a wired IntegrationWithdrawalsPresenter on demand from four providers. get constructs it
 * with the view, then sets the application, runs setup and attaches the dynamic repository. Last,
 * it sets the bill repository through IntegrationWithdrawalsPresenter_MembersInjector's static
 * setter. It follows the same steps as the recharge factory, without a user info repository.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class IntegrationWithdrawalsPresenter_Factory implements Factory<IntegrationWithdrawalsPresenter> {
  public final Provider<IntegrationWithdrawalsContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public IntegrationWithdrawalsPresenter_Factory(
      Provider<IntegrationWithdrawalsContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  @Override
  public IntegrationWithdrawalsPresenter get() {
    // Every get creates a new presenter and calls each provider once; whether the injected objects
    // are shared is decided by the providers.
    IntegrationWithdrawalsPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs once the application is set but before both repositories, so it finds the
    // repository fields still unset.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    IntegrationWithdrawalsPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
    return instance;
  }

  public static IntegrationWithdrawalsPresenter_Factory create(
      Provider<IntegrationWithdrawalsContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new IntegrationWithdrawalsPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider);
  }

  /**
   * Returns a presenter holding only its view; its members stay unset until injected, as get and
   * DaggerIntegrationWithdrawalsComponent.injectPresenter do next.
   */
  public static IntegrationWithdrawalsPresenter newInstance(
      IntegrationWithdrawalsContract.View view) {
    return new IntegrationWithdrawalsPresenter(view);
  }
}
