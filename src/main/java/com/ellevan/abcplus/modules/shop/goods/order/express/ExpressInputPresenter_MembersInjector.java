/*
 * Fills the injectable fields of an ExpressInputPresenter that already exists, reading each value
 * from its provider at the moment injectMembers runs. The Application and base repository go
 * through the shared BasePresenter and AppBasePresenter injectors, and the shop repository goes
 * through injectMShopRepository, which ExpressInputPresenter_Factory also calls after
 * construction. No view is supplied here; the presenter must already have been constructed with
 * one.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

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
public final class ExpressInputPresenter_MembersInjector implements MembersInjector<ExpressInputPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public ExpressInputPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<ExpressInputPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new ExpressInputPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  @Override
  public void injectMembers(ExpressInputPresenter instance) {
    // Base-class fields come first in the order Application, injectMethods, base dynamic
    // repository, matching ExpressInputPresenter_Factory.get, so a change to the order has to be
    // made in both places.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.express.ExpressInputPresenter.mShopRepository")
  public static void injectMShopRepository(ExpressInputPresenter instance,
      ShopRepository mShopRepository) {
    // Writes the field directly, so mShopRepository must stay visible to this package rather than
    // private; a null argument is stored as it is.
    instance.shopRepository = mShopRepository;
  }
}
