/*
 * Supplies the IntegrationDetailContract.View from an IntegrationDetailPresenterModule. Callers
 * use either a Factory instance whose get delegates to the module, or the static
 * provideContractView, which DaggerIntegrationDetailComponent calls directly.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IntegrationDetailPresenterModule_ProvideContractView$app_releaseFactory implements Factory<IntegrationDetailContract.View> {
  public final IntegrationDetailPresenterModule module;

  public IntegrationDetailPresenterModule_ProvideContractView$app_releaseFactory(
      IntegrationDetailPresenterModule module) {
    this.module = module;
  }

  @Override
  public IntegrationDetailContract.View get() {
    // The module is asked on each call and nothing is cached here, so the result is whatever the
    // module returns each time.
    return provideContractView(module);
  }

  public static IntegrationDetailPresenterModule_ProvideContractView$app_releaseFactory create(
      IntegrationDetailPresenterModule module) {
    return new IntegrationDetailPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  // This is static so callers that hold only a module can get the view without creating a factory
  // object.
  public static IntegrationDetailContract.View provideContractView(
      IntegrationDetailPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
