/*
 * Sets the presenter field of a CoinsFragment. injectMembers takes one MineIntegrationPresenter
 * from the held Provider and hands it to the static injectMineIntegrationPresenter, which writes
 * it into the fragment.
 */
package com.ellevan.abcplus.modules.wallet.coins.v2;

import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CoinsFragment_MembersInjector implements MembersInjector<CoinsFragment> {
  public final Provider<MineIntegrationPresenter> mineIntegrationPresenterProvider;

  public CoinsFragment_MembersInjector(
      Provider<MineIntegrationPresenter> mineIntegrationPresenterProvider) {
    this.mineIntegrationPresenterProvider = mineIntegrationPresenterProvider;
  }

  public static MembersInjector<CoinsFragment> create(
      Provider<MineIntegrationPresenter> mineIntegrationPresenterProvider) {
    return new CoinsFragment_MembersInjector(mineIntegrationPresenterProvider);
  }

  @Override
  public void injectMembers(CoinsFragment instance) {
    // get() is called on every injection, so whether fragments share one presenter or each get a
    // new one depends on the Provider passed to create.
    injectMineIntegrationPresenter(instance, mineIntegrationPresenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.coins.v2.CoinsFragment.integrationPresenter")
  public static void injectMineIntegrationPresenter(CoinsFragment instance,
      MineIntegrationPresenter mineIntegrationPresenter) {
    // This is a direct field write, so the fragment field must be package-visible or wider.
    // Injecting twice replaces the earlier presenter.
    instance.integrationPresenter = mineIntegrationPresenter;
  }
}
