/*
 * Exposes CreateActivitiesPresenterModule's view as a Dagger Factory. get and the static
 * provideContractView both end in the module's provideView call, followed by a null check. The
 * static form lets a component call it without creating a factory instance.
 */
package com.ellevan.abcplus.modules.activities.create;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CreateActivitiesPresenterModule_ProvideContractView$app_releaseFactory implements Factory<CreateActivitiesContract.View> {
  public final CreateActivitiesPresenterModule module;

  public CreateActivitiesPresenterModule_ProvideContractView$app_releaseFactory(
      CreateActivitiesPresenterModule module) {
    this.module = module;
  }

  @Override
  public CreateActivitiesContract.View get() {
    return provideContractView(module);
  }

  public static CreateActivitiesPresenterModule_ProvideContractView$app_releaseFactory create(
      CreateActivitiesPresenterModule module) {
    return new CreateActivitiesPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static CreateActivitiesContract.View provideContractView(
      CreateActivitiesPresenterModule instance) {
    // Calls the module's provideView; a null return throws NullPointerException from
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
