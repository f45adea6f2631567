/*
 * Adapts InfoListPresenterModule.provideInfoListView into a Factory, so the component can pass the
 * contract view to the presenter factory like any other dependency.
 */
package com.ellevan.abcplus.modules.infomation.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class InfoListPresenterModule_ProvideInfoListViewFactory implements Factory<InfoListContract.View> {
  public final InfoListPresenterModule module;

  public InfoListPresenterModule_ProvideInfoListViewFactory(InfoListPresenterModule module) {
    this.module = module;
  }

  @Override
  public InfoListContract.View get() {
    // Delegates to the module on every call without caching; reuse comes only from the DoubleCheck
    // around the presenter.
    return provideInfoListView(module);
  }

  public static InfoListPresenterModule_ProvideInfoListViewFactory create(InfoListPresenterModule module) {
    return new InfoListPresenterModule_ProvideInfoListViewFactory(module);
  }

  public static InfoListContract.View provideInfoListView(InfoListPresenterModule instance) {
    // A null from provideInfoListView throws NullPointerException here, so the failure surfaces
    // when the presenter is built rather than later in use.
    return Preconditions.checkNotNullFromProvides(instance.provideInfoListView());
  }
}
