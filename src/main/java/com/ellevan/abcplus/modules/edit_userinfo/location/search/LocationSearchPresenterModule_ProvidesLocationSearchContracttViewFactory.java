/*
 * Supplies the module's view. Both get and provideView read proviewView from the module and throw
 * if it returns null. A module built with a null view therefore fails only when the presenter is
 * created, not when the module is constructed.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LocationSearchPresenterModule_ProvidesLocationSearchContracttViewFactory implements Factory<LocationSearchContract.View> {
  public final LocationSearchPresenterModule module;

  public LocationSearchPresenterModule_ProvidesLocationSearchContracttViewFactory(
      LocationSearchPresenterModule module) {
    this.module = module;
  }

  @Override
  public LocationSearchContract.View get() {
    return provideView(module);
  }

  /**
   * create only wraps the module; nothing is read from it until get or provideView runs.
   */
  public static LocationSearchPresenterModule_ProvidesLocationSearchContracttViewFactory create(
      LocationSearchPresenterModule module) {
    return new LocationSearchPresenterModule_ProvidesLocationSearchContracttViewFactory(module);
  }

  public static LocationSearchContract.View provideView(LocationSearchPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.proviewView());
  }
}
