/*
 * Supplies the detail screen's contract view by delegating to the module's provideView, either as
 * a Factory for provider graphs or through the static provideContractView.
 */
package com.ellevan.abcplus.modules.activities.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ActivitiesDetailPresenterModule_ProvideContractViewFactory implements Factory<ActivitiesDetailContract.View> {
  public final ActivitiesDetailPresenterModule module;

  public ActivitiesDetailPresenterModule_ProvideContractViewFactory(
      ActivitiesDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public ActivitiesDetailContract.View get() {
    return provideContractView(module);
  }

  public static ActivitiesDetailPresenterModule_ProvideContractViewFactory create(
      ActivitiesDetailPresenterModule module) {
    return new ActivitiesDetailPresenterModule_ProvideContractViewFactory(module);
  }

  public static ActivitiesDetailContract.View provideContractView(
      ActivitiesDetailPresenterModule module) {
    // A null from provideView throws here, so the detail presenter is never constructed around a
    // missing view.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
