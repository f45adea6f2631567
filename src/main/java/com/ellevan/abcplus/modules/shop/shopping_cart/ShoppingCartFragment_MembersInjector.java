/*
 * Sets a ShoppingCartFragment's presenter field. The DaggerShoppingCartComponent calls the static
 * setter with its own presenter, while injectMembers reads the presenter from the stored provider
 * on each call.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Its only dependency is the presenter. The fragment gets nothing else from this injector.
 */
@DaggerGenerated
public final class ShoppingCartFragment_MembersInjector implements MembersInjector<ShoppingCartFragment> {
  public final Provider<ShoppingCartPresenter> presenterProvider;

  public ShoppingCartFragment_MembersInjector(Provider<ShoppingCartPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ShoppingCartFragment> create(
      Provider<ShoppingCartPresenter> presenterProvider) {
    return new ShoppingCartFragment_MembersInjector(presenterProvider);
  }

  /**
   * Calls presenterProvider.get() once for each call, so what is shared across fragments depends
   * on that provider.
   */
  @Override
  public void injectMembers(ShoppingCartFragment instance) {
    injectShoppingCartPresenter(instance, presenterProvider.get());
  }

  /**
   * Writes shoppingCartPresenter directly, so that field must be reachable from this package.
   * Injecting again overwrites the earlier presenter.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.shopping_cart.ShoppingCartFragment.mShoppingCartPresenter")
  public static void injectShoppingCartPresenter(ShoppingCartFragment instance,
      ShoppingCartPresenter shoppingCartPresenter) {
    instance.shoppingCartPresenter = shoppingCartPresenter;
  }
}
