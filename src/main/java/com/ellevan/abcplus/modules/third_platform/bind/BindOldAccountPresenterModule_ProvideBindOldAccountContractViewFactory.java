/*
 * Dagger factory that supplies BindOldAccountContract.View by calling the module's provider method
 * each time get is called.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class BindOldAccountPresenterModule_ProvideBindOldAccountContractViewFactory implements Factory<BindOldAccountContract.View> {
  public final BindOldAccountPresenterModule module;

  public BindOldAccountPresenterModule_ProvideBindOldAccountContractViewFactory(
      BindOldAccountPresenterModule module) {
    this.module = module;
  }

  @Override
  public BindOldAccountContract.View get() {
    // get and the static proxy share one path, so a null view from the module fails the same way
    // through either.
    return proxyProvideView(module);
  }

  /**
   * create only wraps the module, and no view is read until get is called.
   */
  public static BindOldAccountPresenterModule_ProvideBindOldAccountContractViewFactory create(
      BindOldAccountPresenterModule module) {
    return new BindOldAccountPresenterModule_ProvideBindOldAccountContractViewFactory(module);
  }

  public static BindOldAccountContract.View proxyProvideView(BindOldAccountPresenterModule instance) {
    // The module's view passes through Preconditions.checkNotNullFromProvides before it is returned.
    return Preconditions.checkNotNullFromProvides(instance.provideBindOldAccountContractView());
  }
}
