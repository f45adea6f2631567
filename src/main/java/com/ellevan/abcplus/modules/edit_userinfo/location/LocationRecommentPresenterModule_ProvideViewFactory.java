/*
 * Exposes the module's provideView as a Dagger Factory, and every get returns the same view
 * instance stored in the module.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LocationRecommentPresenterModule_ProvideViewFactory implements Factory<LocationRecommentContract.View> {
  public final LocationRecommentPresenterModule module;

  public LocationRecommentPresenterModule_ProvideViewFactory(
      LocationRecommentPresenterModule module) {
    this.module = module;
  }

  @Override
  public LocationRecommentContract.View get() {
    return provideView(module);
  }

  public static LocationRecommentPresenterModule_ProvideViewFactory create(
      LocationRecommentPresenterModule module) {
    return new LocationRecommentPresenterModule_ProvideViewFactory(module);
  }

  public static LocationRecommentContract.View provideView(LocationRecommentPresenterModule instance) {
    // A module built with a null view throws NullPointerException here when the view is first
    // requested, not when the module is created.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
