/*
 * Exposes LocationPresenterModule.provideView to the graph in two ways: as a Provider through get,
 * and as the static provideView that the component calls directly.
 */
package com.ellevan.abcplus.modules.chat.location;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LocationPresenterModule_ProvideCircleLocationContractViewFactory implements Factory<LocationContract.View> {
  public final LocationPresenterModule module;

  public LocationPresenterModule_ProvideCircleLocationContractViewFactory(
      LocationPresenterModule module) {
    this.module = module;
  }

  @Override
  public LocationContract.View get() {
    return provideView(module);
  }

  public static LocationPresenterModule_ProvideCircleLocationContractViewFactory create(
      LocationPresenterModule module) {
    return new LocationPresenterModule_ProvideCircleLocationContractViewFactory(module);
  }

  public static LocationContract.View provideView(LocationPresenterModule instance) {
    // A null view from the module throws a NullPointerException here, so a presenter is never
    // constructed without a view.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
