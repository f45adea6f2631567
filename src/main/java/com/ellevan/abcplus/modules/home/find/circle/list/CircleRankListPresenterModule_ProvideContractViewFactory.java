/*
 * Turns a CircleRankListPresenterModule into a Factory for the contract view. Both get and the
 * static provideContractView call module.getView() on every call and pass the result through
 * Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CircleRankListPresenterModule_ProvideContractViewFactory implements Factory<CircleRankListContract.View> {
  public final CircleRankListPresenterModule module;

  public CircleRankListPresenterModule_ProvideContractViewFactory(
      CircleRankListPresenterModule module) {
    this.module = module;
  }

  @Override
  public CircleRankListContract.View get() {
    // The view is read from the module each time get runs. Because the module's view field is
    // public, reassigning it after wiring changes what later calls return.
    return provideContractView(module);
  }

  public static CircleRankListPresenterModule_ProvideContractViewFactory create(
      CircleRankListPresenterModule module) {
    return new CircleRankListPresenterModule_ProvideContractViewFactory(module);
  }

  public static CircleRankListContract.View provideContractView(
      CircleRankListPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.getView());
  }
}
