/*
 * Supplies the VIP contract view to the graph by asking the stored VipPresenterModule for it on
 * each get. The static provideContractView does the same without a factory instance and passes the
 * module's result through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.home.mine.vip;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class VipPresenterModule_ProvideContractViewFactory implements Factory<VipContract.View> {
  public final VipPresenterModule module;

  public VipPresenterModule_ProvideContractViewFactory(VipPresenterModule module) {
    this.module = module;
  }

  @Override
  public VipContract.View get() {
    return provideContractView(module);
  }

  public static VipPresenterModule_ProvideContractViewFactory create(VipPresenterModule module) {
    return new VipPresenterModule_ProvideContractViewFactory(module);
  }

  public static VipContract.View provideContractView(VipPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
