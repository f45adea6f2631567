/*
 * Factory Dagger uses to hand out the view held by FindPasswordPresenterModule: get goes through
 * the static provideFindPasswordContractView, and create wraps one module, so each get returns
 * that module's view.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FindPasswordPresenterModule_ProvideFindPasswordContractViewFactory implements Factory<FindPasswordContract.View> {
  public final FindPasswordPresenterModule module;

  public FindPasswordPresenterModule_ProvideFindPasswordContractViewFactory(
      FindPasswordPresenterModule module) {
    this.module = module;
  }

  @Override
  public FindPasswordContract.View get() {
    return provideFindPasswordContractView(module);
  }

  public static FindPasswordPresenterModule_ProvideFindPasswordContractViewFactory create(
      FindPasswordPresenterModule module) {
    return new FindPasswordPresenterModule_ProvideFindPasswordContractViewFactory(module);
  }

  public static FindPasswordContract.View provideFindPasswordContractView(
      FindPasswordPresenterModule instance) {
    // A null view from the module throws here rather than reaching the presenter's constructor.
    return Preconditions.checkNotNullFromProvides(instance.provideFindPasswordContractView());
  }
}
