/*
 * Creates a fully injected ShoppingCartOrderPresenter each time get() is called. The view is
 * passed to the constructor. Then the Application, the base presenter's method injection, the
 * dynamic repository and the shop repository are set in that order, base-class injectors first and
 * this presenter's own last. The component wraps this factory in a caching provider, so on that
 * path get() runs once per component.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ShoppingCartOrderPresenter_Factory implements Factory<ShoppingCartOrderPresenter> {
  public final Provider<ShoppingCartOrderContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public ShoppingCartOrderPresenter_Factory(Provider<ShoppingCartOrderContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public ShoppingCartOrderPresenter get() {
    // Constructor injection comes first because the field injectors need an existing instance. The
    // field steps that follow match ShoppingCartOrderPresenter_MembersInjector.injectMembers, so
    // both creation paths leave the presenter in the same state.
    ShoppingCartOrderPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ShoppingCartOrderPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static ShoppingCartOrderPresenter_Factory create(
      Provider<ShoppingCartOrderContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new ShoppingCartOrderPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * This constructs the presenter without any field injection, so a presenter made this way has no
   * Application or repositories set.
   */
  public static ShoppingCartOrderPresenter newInstance(ShoppingCartOrderContract.View view) {
    return new ShoppingCartOrderPresenter(view);
  }
}
