/*
 * Supplies the address screen's contract view to Dagger by delegating to the module's provideView
 * method. It offers two routes: a Factory instance whose get reads the stored module, and the
 * static provideContractView, which the component calls directly.
 */
package com.ellevan.abcplus.modules.activities.create.address;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ChooseActivitiesAddressPresenterModule_ProvideContractView$app_releaseFactory implements Factory<ChooseActivitiesAddressContract.View> {
  public final ChooseActivitiesAddressPresenterModule module;

  public ChooseActivitiesAddressPresenterModule_ProvideContractView$app_releaseFactory(
      ChooseActivitiesAddressPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChooseActivitiesAddressContract.View get() {
    return provideContractView(module);
  }

  public static ChooseActivitiesAddressPresenterModule_ProvideContractView$app_releaseFactory create(
      ChooseActivitiesAddressPresenterModule module) {
    return new ChooseActivitiesAddressPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ChooseActivitiesAddressContract.View provideContractView(
      ChooseActivitiesAddressPresenterModule module) {
    // checkNotNullFromProvides throws if provideView returns null, so a null view fails here
    // instead of reaching the presenter constructor.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
