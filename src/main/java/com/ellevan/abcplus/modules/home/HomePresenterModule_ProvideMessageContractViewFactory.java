/*
 * Provider that yields the home module's view on each get(). The static provideMessageContractView
 * calls the module's method and throws through checkNotNullFromProvides if it returns null; create
 * only wraps a module.
 */
package com.ellevan.abcplus.modules.home;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class HomePresenterModule_ProvideMessageContractViewFactory implements Factory<HomeContract.View> {
  public final HomePresenterModule module;

  public HomePresenterModule_ProvideMessageContractViewFactory(HomePresenterModule module) {
    this.module = module;
  }

  @Override
  public HomeContract.View get() {
    return provideMessageContractView(module);
  }

  public static HomePresenterModule_ProvideMessageContractViewFactory create(
      HomePresenterModule module) {
    return new HomePresenterModule_ProvideMessageContractViewFactory(module);
  }

  public static HomeContract.View provideMessageContractView(HomePresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideMessageContractView());
  }
}
