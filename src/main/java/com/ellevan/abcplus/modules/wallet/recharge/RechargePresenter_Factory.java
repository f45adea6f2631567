/*
 * Dagger factory that builds a RechargePresenter from the view its provider gives. It only calls
 * the constructor. The fields mBillRepository and mBackgroundRequestTaskBeanGreenDao are set by
 * RechargePresenter_MembersInjector, not here.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RechargePresenter_Factory implements Factory<RechargePresenter> {
  public final Provider<RechargeContract.View> rootViewProvider;

  public RechargePresenter_Factory(Provider<RechargeContract.View> rootViewProvider) {
    this.rootViewProvider = rootViewProvider;
  }

  @Override
  public RechargePresenter get() {
    // Each get() asks the provider for a view and builds a new presenter.
    return newInstance(rootViewProvider.get());
  }

  public static RechargePresenter_Factory create(Provider<RechargeContract.View> rootViewProvider) {
    return new RechargePresenter_Factory(rootViewProvider);
  }

  public static RechargePresenter newInstance(RechargeContract.View rootView) {
    return new RechargePresenter(rootView);
  }
}
