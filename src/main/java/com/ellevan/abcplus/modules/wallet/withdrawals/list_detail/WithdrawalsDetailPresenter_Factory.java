/*
 * Dagger factory that builds a detail presenter. It first constructs the presenter with the view,
 * then fills inherited fields and its own fields from five providers in a fixed order. Each get()
 * call asks every provider for a value, so whether the repositories and DAO are shared depends on
 * how those bindings are scoped in the graph. The static create() and newInstance() let the
 * component wire the factory and the construction step separately.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.WithdrawalsListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class WithdrawalsDetailPresenter_Factory implements Factory<WithdrawalsDetailPresenter> {
  public final Provider<WithdrawalsDetailConstract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public WithdrawalsDetailPresenter_Factory(
      Provider<WithdrawalsDetailConstract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.withdrawalsListBeanGreenDaoProvider = withdrawalsListBeanGreenDaoProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  @Override
  public WithdrawalsDetailPresenter get() {
    // Only the view goes through the constructor; every other dependency is set afterwards on the
    // already-built object.
    WithdrawalsDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Base-class injection, including the setup call, runs before the subclass fields are
    // assigned, so at that point mWithdrawalsListBeanGreenDao and mBillRepository are not yet set
    // by this factory.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    WithdrawalsDetailPresenter_MembersInjector.injectWithdrawalsListBeanGreenDao(instance, withdrawalsListBeanGreenDaoProvider.get());
    WithdrawalsDetailPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
    return instance;
  }

  public static WithdrawalsDetailPresenter_Factory create(
      Provider<WithdrawalsDetailConstract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<WithdrawalsListBeanGreenDaoImpl> withdrawalsListBeanGreenDaoProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new WithdrawalsDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, withdrawalsListBeanGreenDaoProvider, billRepositoryProvider);
  }

  /**
   * Builds the presenter without members injection, so code that calls this alone must run the
   * members injector to get the repositories and DAO.
   */
  public static WithdrawalsDetailPresenter newInstance(WithdrawalsDetailConstract.View view) {
    return new WithdrawalsDetailPresenter(view);
  }
}
