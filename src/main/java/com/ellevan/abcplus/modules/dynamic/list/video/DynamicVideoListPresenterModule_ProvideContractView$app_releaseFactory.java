/*
 * Supplies the DynamicVideoListContract.View held by a DynamicVideoListPresenterModule as a
 * Provider, so the presenter factory can depend on it. Each get() goes through the static
 * provideView, which calls the module's provideContractView$app_release again and passes the
 * result through Preconditions.checkNotNullFromProvides. Any caller with a module instance can use provideView directly,
 * without creating a factory.
 */
package com.ellevan.abcplus.modules.dynamic.list.video;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DynamicVideoListPresenterModule_ProvideContractView$app_releaseFactory implements Factory<DynamicVideoListContract.View> {
  public final DynamicVideoListPresenterModule module;

  public DynamicVideoListPresenterModule_ProvideContractView$app_releaseFactory(DynamicVideoListPresenterModule module) {
    this.module = module;
  }

  @Override
  public DynamicVideoListContract.View get() {
    return provideView(module);
  }

  public static DynamicVideoListPresenterModule_ProvideContractView$app_releaseFactory create(DynamicVideoListPresenterModule module) {
    return new DynamicVideoListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static DynamicVideoListContract.View provideView(DynamicVideoListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContractView$app_release());
  }
}
