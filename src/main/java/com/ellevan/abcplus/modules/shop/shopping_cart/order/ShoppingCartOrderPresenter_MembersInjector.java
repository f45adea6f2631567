/*
 * Sets the injected fields of an existing ShoppingCartOrderPresenter. injectMembers fills
 * base-class members first (the Application, then the base method injection, then the dynamic
 * repository) and this class's shop repository last, pulling a value from each provider at call
 * time. ShoppingCartOrderPresenter_Factory also calls the static injectMShopRepository, so both
 * creation paths set the repository the same way.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ShoppingCartOrderPresenter_MembersInjector implements MembersInjector<ShoppingCartOrderPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public ShoppingCartOrderPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<ShoppingCartOrderPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new ShoppingCartOrderPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * This method does not construct anything: the caller must already hold an instance with its
   * view set. Each call asks every provider again, so values differ between calls unless the
   * providers cache.
   */
  @Override
  public void injectMembers(ShoppingCartOrderPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
  }

  /**
   * This writes the field directly, so it needs at least package access to shopRepository. A null
   * repository is stored as is.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.shopping_cart.order.ShoppingCartOrderPresenter.mShopRepository")
  public static void injectMShopRepository(ShoppingCartOrderPresenter instance,
      ShopRepository mShopRepository) {
    instance.shopRepository = mShopRepository;
  }
}
