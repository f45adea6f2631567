/*
 * Fills the members of an already constructed IntegrationWithdrawalsPresenter from three
 * providers. The base presenter members come first (the application, then the setup call, then the
 * dynamic repository), then its own bill repository. injectBillRepository is static and is also
 * called by IntegrationWithdrawalsPresenter_Factory and DaggerIntegrationWithdrawalsComponent, so
 * all three paths write mBillRepository through the same code.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class IntegrationWithdrawalsPresenter_MembersInjector implements MembersInjector<IntegrationWithdrawalsPresenter> {
  /**
   * The providers are resolved lazily: each injectMembers call asks every provider once.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public IntegrationWithdrawalsPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<IntegrationWithdrawalsPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new IntegrationWithdrawalsPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider);
  }

  @Override
  public void injectMembers(IntegrationWithdrawalsPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup sits between the application and the repositories, so it can use the application but
    // not mBillRepository or the dynamic repository.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.withdrawal.IntegrationWithdrawalsPresenter.mBillRepository")
  public static void injectBillRepository(IntegrationWithdrawalsPresenter instance,
      BillRepository mBillRepository) {
    // Stored without a null check; the annotation's string names this field by its full path and
    // has to change with it.
    instance.mBillRepository = mBillRepository;
  }
}
