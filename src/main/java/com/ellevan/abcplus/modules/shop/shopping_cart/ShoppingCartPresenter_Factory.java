/*
 * Builds a ShoppingCartPresenter. It constructs the presenter with the contract view, then sets
 * the Application, runs the base setup hook, and sets the dynamic and shop repositories. The
 * setters come from the base presenter classes and from ShoppingCartPresenter_MembersInjector, and
 * each provider is read only when get runs.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds four providers, which are not read until get is called.
 */
@DaggerGenerated
public final class ShoppingCartPresenter_Factory implements Factory<ShoppingCartPresenter> {
  public final Provider<ShoppingCartContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public ShoppingCartPresenter_Factory(Provider<ShoppingCartContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  /**
   * Each call returns a new presenter. The shop repository is the last field set, after the
   * dynamic repository.
   */
  @Override
  public ShoppingCartPresenter get() {
    ShoppingCartPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The setup hook runs once the Application is set but before either repository is, so it
    // cannot rely on the repositories.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ShoppingCartPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static ShoppingCartPresenter_Factory create(
      Provider<ShoppingCartContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new ShoppingCartPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Only the view goes to the constructor. The Application and the repositories are set
   * afterwards, so the constructor never sees them.
   */
  public static ShoppingCartPresenter newInstance(ShoppingCartContract.View contractView) {
    return new ShoppingCartPresenter(contractView);
  }
}
