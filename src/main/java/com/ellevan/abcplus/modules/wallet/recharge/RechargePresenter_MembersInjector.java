/*
 * Fills RechargePresenter's injected fields after the presenter has been built. injectMembers()
 * takes one value from each provider and stores it through the static helpers:
 * mBackgroundRequestTaskBeanGreenDao first, then mBillRepository. Each helper can also set its
 * field on its own. Until this runs, recharge() has no repository to call.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class RechargePresenter_MembersInjector implements MembersInjector<RechargePresenter> {
  /**
   * Source for mBackgroundRequestTaskBeanGreenDao, asked once per injectMembers() call.
   */
  public final Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider;

  /**
   * Source for mBillRepository, which recharge() uses to place the order.
   */
  public final Provider<BillRepository> billRepositoryProvider;

  public RechargePresenter_MembersInjector(Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider, Provider<BillRepository> billRepositoryProvider) {
    this.backgroundRequestTaskBeanGreenDaoProvider = backgroundRequestTaskBeanGreenDaoProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<RechargePresenter> create(Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider, Provider<BillRepository> billRepositoryProvider) {
    return new RechargePresenter_MembersInjector(backgroundRequestTaskBeanGreenDaoProvider, billRepositoryProvider);
  }

  @Override
  public void injectMembers(RechargePresenter instance) {
    // Writes straight to the public fields, so any value set there before is overwritten.
    injectBackgroundRequestTaskBeanGreenDao(instance, backgroundRequestTaskBeanGreenDaoProvider.get());
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  /**
   * The annotation names the field this helper writes. The helper stores the value as given, with
   * no null check.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.recharge.RechargePresenter.mBackgroundRequestTaskBeanGreenDao")
  public static void injectBackgroundRequestTaskBeanGreenDao(RechargePresenter instance, BackgroundRequestTaskBeanGreenDaoImpl backgroundRequestTaskBeanGreenDao) {
    instance.mBackgroundRequestTaskBeanGreenDao = backgroundRequestTaskBeanGreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.recharge.RechargePresenter.mBillRepository")
  public static void injectBillRepository(RechargePresenter instance, BillRepository billRepository) {
    instance.mBillRepository = billRepository;
  }
}
