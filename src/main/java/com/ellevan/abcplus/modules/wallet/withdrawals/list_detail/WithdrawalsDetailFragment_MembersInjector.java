/*
 * Sets the mWithdrawalsDetailPresenter field of WithdrawalsDetailFragment from a provider; the
 * component calls the static setter directly with a presenter it has just built.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class WithdrawalsDetailFragment_MembersInjector implements MembersInjector<WithdrawalsDetailFragment> {
  public final Provider<WithdrawalsDetailPresenter> mWithdrawalsDetailPresenterProvider;

  public WithdrawalsDetailFragment_MembersInjector(
      Provider<WithdrawalsDetailPresenter> mWithdrawalsDetailPresenterProvider) {
    this.mWithdrawalsDetailPresenterProvider = mWithdrawalsDetailPresenterProvider;
  }

  public static MembersInjector<WithdrawalsDetailFragment> create(
      Provider<WithdrawalsDetailPresenter> mWithdrawalsDetailPresenterProvider) {
    return new WithdrawalsDetailFragment_MembersInjector(mWithdrawalsDetailPresenterProvider);
  }

  @Override
  public void injectMembers(WithdrawalsDetailFragment instance) {
    // Asks the provider on every call, so each injection may bring a different presenter instance.
    injectMWithdrawalsDetailPresenter(instance, mWithdrawalsDetailPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.list_detail.WithdrawalsDetailFragment.mWithdrawalsDetailPresenter")
  public static void injectMWithdrawalsDetailPresenter(WithdrawalsDetailFragment instance,
      WithdrawalsDetailPresenter mWithdrawalsDetailPresenter) {
    // Direct field write with no null check; repeated calls overwrite the earlier presenter.
    instance.mWithdrawalsDetailPresenter = mWithdrawalsDetailPresenter;
  }
}
