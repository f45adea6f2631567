/*
 * Adapts the module's provideContainerView method into a Dagger Factory, so the component can
 * obtain the container view on demand. get delegates to the static provideContainerView, which
 * calls the module and rejects a null result.
 */
package com.ellevan.abcplus.modules.activities.container;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ActivitiesContainerPresenterModule_ProvideContainerViewFactory implements Factory<ActivitiesMainContract.ContainerView> {
  public final ActivitiesContainerPresenterModule module;

  public ActivitiesContainerPresenterModule_ProvideContainerViewFactory(
      ActivitiesContainerPresenterModule module) {
    this.module = module;
  }

  @Override
  public ActivitiesMainContract.ContainerView get() {
    return provideContainerView(module);
  }

  public static ActivitiesContainerPresenterModule_ProvideContainerViewFactory create(
      ActivitiesContainerPresenterModule module) {
    return new ActivitiesContainerPresenterModule_ProvideContainerViewFactory(module);
  }

  public static ActivitiesMainContract.ContainerView provideContainerView(
      ActivitiesContainerPresenterModule instance) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing view fails
    // here rather than later inside the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideContainerView());
  }
}
