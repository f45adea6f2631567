/*
 * Wraps the module's provideRepository as a Dagger Factory. get calls it on the stored module
 * every time, and the static helper rejects a null return.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class LocationRecommentPresenterModule_ProvideRepositoryFactory implements Factory<LocationRecommentContract.Repository> {
  public final LocationRecommentPresenterModule module;

  public LocationRecommentPresenterModule_ProvideRepositoryFactory(
      LocationRecommentPresenterModule module) {
    this.module = module;
  }

  @Override
  public LocationRecommentContract.Repository get() {
    // Nothing is cached: each get returns whatever the module builds, which here is a new object
    // per call.
    return provideRepository(module);
  }

  public static LocationRecommentPresenterModule_ProvideRepositoryFactory create(
      LocationRecommentPresenterModule module) {
    return new LocationRecommentPresenterModule_ProvideRepositoryFactory(module);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module returns null, because the
   * provides method is not marked nullable.
   */
  public static LocationRecommentContract.Repository provideRepository(
      LocationRecommentPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRepository());
  }
}
