/*
 * Sets the mWalletInComePresenter field of WalletIncomeBilllistFragment from a provider; the
 * component skips the provider and passes its own newly built presenter to the static
 * injectMWalletInComePresenter.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class WalletIncomeBilllistFragment_MembersInjector implements MembersInjector<WalletIncomeBilllistFragment> {
  public final Provider<WalletInComePresenter> mWalletInComePresenterProvider;

  public WalletIncomeBilllistFragment_MembersInjector(
      Provider<WalletInComePresenter> mWalletInComePresenterProvider) {
    this.mWalletInComePresenterProvider = mWalletInComePresenterProvider;
  }

  public static MembersInjector<WalletIncomeBilllistFragment> create(
      Provider<WalletInComePresenter> mWalletInComePresenterProvider) {
    return new WalletIncomeBilllistFragment_MembersInjector(mWalletInComePresenterProvider);
  }

  @Override
  public void injectMembers(WalletIncomeBilllistFragment instance) {
    // Each injection asks the provider again, so the fragment gets whatever presenter the provider
    // returns at that moment.
    injectMWalletInComePresenter(instance, mWalletInComePresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.withdrawals.container.WalletIncomeBilllistFragment.mWalletInComePresenter")
  public static void injectMWalletInComePresenter(WalletIncomeBilllistFragment instance,
      WalletInComePresenter mWalletInComePresenter) {
    // Direct field write with no null check; a later call replaces the earlier presenter.
    instance.mWalletInComePresenter = mWalletInComePresenter;
  }
}
