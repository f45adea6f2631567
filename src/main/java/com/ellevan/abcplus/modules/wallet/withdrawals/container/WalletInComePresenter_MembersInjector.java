/*
 * Fills the injectable members of a WalletInComePresenter that already exists, using three
 * providers. injectMembers sets the inherited Application, runs the inherited setup call, sets the
 * inherited BaseDynamicRepository, then sets this class's BillRepository. The component and the
 * factory also call the static injectMBillRepository, so that field write lives in one place.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container;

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
public final class WalletInComePresenter_MembersInjector implements MembersInjector<WalletInComePresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> mBillRepositoryProvider;

  /**
   * The second argument is stored as baseDynamicRepositoryProvider.
   */
  public WalletInComePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> globalDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = globalDynamicRepositoryProvider;
    this.mBillRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<WalletInComePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> globalDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new WalletInComePresenter_MembersInjector(applicationProvider, globalDynamicRepositoryProvider, billRepositoryProvider);
  }

  /**
   * Each call takes fresh values from the providers, so injecting the same presenter twice can
   * replace its Application and repositories with whatever the providers return then.
   */
  @Override
  public void injectMembers(WalletInComePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMBillRepository(instance, mBillRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.container.WalletInComePresenter.mBillRepository")
  public static void injectMBillRepository(WalletInComePresenter instance,
      BillRepository mBillRepository) {
    // A plain field write with no null check: a null repository is stored as given.
    instance.mBillRepository = mBillRepository;
  }
}
