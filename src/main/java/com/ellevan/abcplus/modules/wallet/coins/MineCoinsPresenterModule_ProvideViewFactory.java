/*
 * Dagger factory that supplies the MineIntegrationContract.View held by a
 * MineCoinsPresenterModule, so the component graph can obtain the view through get() or the static
 * provideView helper.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MineCoinsPresenterModule_ProvideViewFactory implements Factory<MineIntegrationContract.View> {
  public final MineCoinsPresenterModule module;

  public MineCoinsPresenterModule_ProvideViewFactory(MineCoinsPresenterModule module) {
    this.module = module;
  }

  @Override
  public MineIntegrationContract.View get() {
    return provideView(module);
  }

  public static MineCoinsPresenterModule_ProvideViewFactory create(MineCoinsPresenterModule module) {
    return new MineCoinsPresenterModule_ProvideViewFactory(module);
  }

  /**
   * Asks the module for its view on every call and passes the result through Preconditions.checkNotNullFromProvides
   * before returning; no instance is cached here.
   */
  public static MineIntegrationContract.View provideView(MineCoinsPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
