/*
 * Makes a ShoppingCartModule into a Factory for the cart's contract view. Each get calls
 * provideView on the module and returns the result through Preconditions.checkNotNullFromProvides.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds only the module. The view is not cached, so every get asks the module again.
 */
@DaggerGenerated
public final class ShoppingCartModule_ProvideContractView$app_releaseFactory implements Factory<ShoppingCartContract.View> {
  public final ShoppingCartModule module;

  public ShoppingCartModule_ProvideContractView$app_releaseFactory(ShoppingCartModule module) {
    this.module = module;
  }

  @Override
  public ShoppingCartContract.View get() {
    return provideContractView(module);
  }

  public static ShoppingCartModule_ProvideContractView$app_releaseFactory create(
      ShoppingCartModule module) {
    return new ShoppingCartModule_ProvideContractView$app_releaseFactory(module);
  }

  /**
   * get uses this static form too, and callers may use it directly with any module.
   */
  public static ShoppingCartContract.View provideContractView(ShoppingCartModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
