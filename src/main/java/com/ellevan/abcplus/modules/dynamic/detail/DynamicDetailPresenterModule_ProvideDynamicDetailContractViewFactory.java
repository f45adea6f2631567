/*
 * Dagger factory for the view binding. Each get goes through the static helper, which calls the
 * module's provide method and checks that the result is not null. A module built with a null view
 * therefore fails here and not later inside the presenter.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module for the view on every get.
 */
@DaggerGenerated
public final class DynamicDetailPresenterModule_ProvideDynamicDetailContractViewFactory implements Factory<DynamicDetailContract.View> {
  public final DynamicDetailPresenterModule module;

  public DynamicDetailPresenterModule_ProvideDynamicDetailContractViewFactory(DynamicDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public DynamicDetailContract.View get() {
    return provideDynamicDetailContractView(module);
  }

  public static DynamicDetailPresenterModule_ProvideDynamicDetailContractViewFactory create(DynamicDetailPresenterModule module) {
    return new DynamicDetailPresenterModule_ProvideDynamicDetailContractViewFactory(module);
  }

  public static DynamicDetailContract.View provideDynamicDetailContractView(DynamicDetailPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideDynamicDetailContractView());
  }
}
