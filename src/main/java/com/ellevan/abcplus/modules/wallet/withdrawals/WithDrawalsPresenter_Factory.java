/*
 * Dagger factory for WithDrawalsPresenter that only runs its constructor with the view from the
 * provider. The repository fields stay unset until a members injector or the component's
 * injectPresenter fills them.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.ellevan.abcplus.data.source.repository.BillRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class WithDrawalsPresenter_Factory implements Factory<WithDrawalsPresenter> {
  public final Provider<WithdrawalsContract.View> rootViewProvider;

  public WithDrawalsPresenter_Factory(Provider<WithdrawalsContract.View> rootViewProvider) {
    this.rootViewProvider = rootViewProvider;
  }

  @Override
  public WithDrawalsPresenter get() {
    // Asks the provider for the view on each call, so each get() builds a new presenter.
    return newInstance(rootViewProvider.get());
  }

  public static WithDrawalsPresenter_Factory create(Provider<WithdrawalsContract.View> rootViewProvider) {
    return new WithDrawalsPresenter_Factory(rootViewProvider);
  }

  public static WithDrawalsPresenter newInstance(WithdrawalsContract.View rootView) {
    return new WithDrawalsPresenter(rootView);
  }
}
