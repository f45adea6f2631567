/*
 * Adapts the presenter module's getView() to a Factory so the component can request the contract
 * view lazily. Each get() calls the module again, and a null view fails here with
 * NullPointerException instead of reaching the presenter.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ShoppingCartOrderPresenterModule_ProvideContractView$app_releaseFactory implements Factory<ShoppingCartOrderContract.View> {
  public final ShoppingCartOrderPresenterModule module;

  public ShoppingCartOrderPresenterModule_ProvideContractView$app_releaseFactory(
      ShoppingCartOrderPresenterModule module) {
    this.module = module;
  }

  @Override
  public ShoppingCartOrderContract.View get() {
    return provideContractView(module);
  }

  public static ShoppingCartOrderPresenterModule_ProvideContractView$app_releaseFactory create(
      ShoppingCartOrderPresenterModule module) {
    return new ShoppingCartOrderPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ShoppingCartOrderContract.View provideContractView(
      ShoppingCartOrderPresenterModule instance) {
    // This static form is what get() uses; a caller that already holds a module can call it
    // without creating a factory.
    return Preconditions.checkNotNullFromProvides(instance.getView());
  }
}
