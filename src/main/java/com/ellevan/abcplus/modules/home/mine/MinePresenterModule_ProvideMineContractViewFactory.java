/*
 * Provides MineContract.View by asking the held MinePresenterModule on each get. The static helper
 * lets the same call be made without a factory instance.
 */
package com.ellevan.abcplus.modules.home.mine;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class MinePresenterModule_ProvideMineContractViewFactory implements Factory<MineContract.View> {
  public final MinePresenterModule module;

  public MinePresenterModule_ProvideMineContractViewFactory(MinePresenterModule module) {
    this.module = module;
  }

  @Override
  public MineContract.View get() {
    return proxyProvideMineContractView(module);
  }

  public static MinePresenterModule_ProvideMineContractViewFactory create(
      MinePresenterModule module) {
    return new MinePresenterModule_ProvideMineContractViewFactory(module);
  }

  public static MineContract.View proxyProvideMineContractView(MinePresenterModule instance) {
    // checkNotNullFromProvides throws if the module returns a null view, instead of handing null
    // on.
    return Preconditions.checkNotNullFromProvides(instance.provideMineContractView());
  }
}
