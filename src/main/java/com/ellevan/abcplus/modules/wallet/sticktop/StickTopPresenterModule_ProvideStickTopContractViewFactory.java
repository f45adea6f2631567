/*
 * Supplies StickTopContract.View to Dagger by calling the module's provideView on every get, so
 * each request returns whatever the module's view field holds at that moment.
 * provideStickTopContractView wraps that call in a null check, so a null view throws instead of
 * reaching the presenter.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class StickTopPresenterModule_ProvideStickTopContractViewFactory implements Factory<StickTopContract.View> {
  public final StickTopPresenterModule module;

  public StickTopPresenterModule_ProvideStickTopContractViewFactory(StickTopPresenterModule module) {
    this.module = module;
  }

  @Override
  public StickTopContract.View get() {
    return provideStickTopContractView(module);
  }

  public static StickTopPresenterModule_ProvideStickTopContractViewFactory create(
      StickTopPresenterModule module) {
    return new StickTopPresenterModule_ProvideStickTopContractViewFactory(module);
  }

  public static StickTopContract.View provideStickTopContractView(StickTopPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
