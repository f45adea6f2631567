/*
 * Exposes the module's provideContractView() as a Factory for the detail view; every get() calls
 * into the module again, and a null result throws instead of reaching the presenter.
 */
package com.ellevan.abcplus.modules.infomation.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class InfoDetailPresenterModule_ProvideContractViewFactory implements Factory<InfoDetailContract.View> {
  public final InfoDetailPresenterModule module;

  public InfoDetailPresenterModule_ProvideContractViewFactory(InfoDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public InfoDetailContract.View get() {
    return provideContractView(module);
  }

  public static InfoDetailPresenterModule_ProvideContractViewFactory create(
      InfoDetailPresenterModule module) {
    return new InfoDetailPresenterModule_ProvideContractViewFactory(module);
  }

  public static InfoDetailContract.View provideContractView(InfoDetailPresenterModule instance) {
    // Static entry point to the same module call, usable without building a factory.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
