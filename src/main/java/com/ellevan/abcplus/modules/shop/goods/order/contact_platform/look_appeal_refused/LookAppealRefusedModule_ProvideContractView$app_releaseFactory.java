/*
 * Adapts LookAppealRefusedModule.provideView to a Factory: get calls the module's method on every
 * call without caching, and the static provideView returns the same value without needing a
 * factory instance.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LookAppealRefusedModule_ProvideContractView$app_releaseFactory implements Factory<LookAppealRefusedContract.View> {
  public final LookAppealRefusedModule module;

  public LookAppealRefusedModule_ProvideContractView$app_releaseFactory(
      LookAppealRefusedModule module) {
    this.module = module;
  }

  @Override
  public LookAppealRefusedContract.View get() {
    return provideView(module);
  }

  public static LookAppealRefusedModule_ProvideContractView$app_releaseFactory create(
      LookAppealRefusedModule module) {
    return new LookAppealRefusedModule_ProvideContractView$app_releaseFactory(module);
  }

  public static LookAppealRefusedContract.View provideView(LookAppealRefusedModule instance) {
    // Nothing is cached here; the DoubleCheck around the presenter provider limits this to one
    // call per component.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
