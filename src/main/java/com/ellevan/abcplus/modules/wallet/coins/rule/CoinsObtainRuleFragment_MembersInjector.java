/*
 * Writes CoinsObtainRuleFragment's presenter field for Dagger: create wraps a Provider, and
 * injectMembers takes one presenter from it and stores it through injectPresenter.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CoinsObtainRuleFragment_MembersInjector implements MembersInjector<CoinsObtainRuleFragment> {
  /**
   * Asked once per injectMembers call; whether it returns a new presenter each time depends on its
   * binding.
   */
  public final Provider<CoinsObtainRulePresenter> presenterProvider;

  public CoinsObtainRuleFragment_MembersInjector(
      Provider<CoinsObtainRulePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CoinsObtainRuleFragment> create(
      Provider<CoinsObtainRulePresenter> presenterProvider) {
    return new CoinsObtainRuleFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CoinsObtainRuleFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static so callers can set the field directly; the annotation names the exact field being
   * filled.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.coins.rule.CoinsObtainRuleFragment.mCoinsObtainRulePresenter")
  public static void injectPresenter(CoinsObtainRuleFragment instance,
      CoinsObtainRulePresenter presenter) {
    instance.mCoinsObtainRulePresenter = presenter;
  }
}
