/*
 * Creates MineIntegrationPresenter for injection: get() takes a view from rootViewProvider and
 * builds the presenter through newInstance.
 */
package com.ellevan.abcplus.modules.wallet.integration.mine;

import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MineIntegrationPresenter_Factory implements Factory<MineIntegrationPresenter> {
  public final Provider<MineIntegrationContract.View> rootViewProvider;

  public MineIntegrationPresenter_Factory(Provider<MineIntegrationContract.View> rootViewProvider) {
    this.rootViewProvider = rootViewProvider;
  }

  @Override
  public MineIntegrationPresenter get() {
    // Each call makes a new presenter. Its mBillRepository field is not set here;
    // MineIntegrationPresenter_MembersInjector fills it after construction.
    return newInstance(rootViewProvider.get());
  }

  public static MineIntegrationPresenter_Factory create(Provider<MineIntegrationContract.View> rootViewProvider) {
    return new MineIntegrationPresenter_Factory(rootViewProvider);
  }

  public static MineIntegrationPresenter newInstance(MineIntegrationContract.View rootView) {
    return new MineIntegrationPresenter(rootView);
  }
}
