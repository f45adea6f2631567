/*
 * Dagger members injector that fills the injectable fields of an existing detail presenter, for
 * instances not built by the presenter factory. injectMembers uses the same order as that factory:
 * first the base presenter's application and setup, then the app-level dynamic repository, then
 * this class's DAO and bill repository. The static inject helpers write each field directly, so
 * they need package access to those fields and can also be called one at a time.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.WithdrawalsListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class WithdrawalsDetailPresenter_MembersInjector implements MembersInjector<WithdrawalsDetailPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public WithdrawalsDetailPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.withdrawalsListBeanGreenDaoProvider = withdrawalsListBeanGreenDaoProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  public static MembersInjector<WithdrawalsDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new WithdrawalsDetailPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, withdrawalsListBeanGreenDaoProvider, billRepositoryProvider);
  }

  /**
   * Calling this twice on the same instance reassigns every field and runs the setup step again.
   */
  @Override
  public void injectMembers(WithdrawalsDetailPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup is called once the application field is set and before the remaining fields are
    // assigned.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectWithdrawalsListBeanGreenDao(instance, withdrawalsListBeanGreenDaoProvider.get());
    injectBillRepository(instance, billRepositoryProvider.get());
  }

  /**
   * The annotation records which field this helper writes; the assignment has no null check, so a
   * null provider value is stored as is.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailPresenter.mWithdrawalsListBeanGreenDao")
  public static void injectWithdrawalsListBeanGreenDao(
      WithdrawalsDetailPresenter instance, WithdrawalsListBeanGreenDaoImpl withdrawalsListBeanGreenDao) {
    instance.mWithdrawalsListBeanGreenDao = withdrawalsListBeanGreenDao;
  }

  /**
   * Same direct field write as above, here for the bill repository.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailPresenter.mBillRepository")
  public static void injectBillRepository(
      WithdrawalsDetailPresenter instance, BillRepository billRepository) {
    instance.mBillRepository = billRepository;
  }
}
