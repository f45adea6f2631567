/*
 * Exposes the view supplied by ActivitiesPresenterModule as a Dagger factory, so the component can
 * hand that view to the presenter's constructor.
 */
package com.ellevan.abcplus.modules.activities.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ActivitiesPresenterModule_ProvideListViewFactory implements Factory<ActivitiesListContract.View> {
  public final ActivitiesPresenterModule module;

  public ActivitiesPresenterModule_ProvideListViewFactory(ActivitiesPresenterModule module) {
    this.module = module;
  }

  @Override
  public ActivitiesListContract.View get() {
    return proxyProvideListView(module);
  }

  public static ActivitiesPresenterModule_ProvideListViewFactory create(
      ActivitiesPresenterModule module) {
    return new ActivitiesPresenterModule_ProvideListViewFactory(module);
  }

  public static ActivitiesListContract.View proxyProvideListView(
      ActivitiesPresenterModule instance) {
    // Calls provideView on every get, and fails with a NullPointerException if the module returns
    // null.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
