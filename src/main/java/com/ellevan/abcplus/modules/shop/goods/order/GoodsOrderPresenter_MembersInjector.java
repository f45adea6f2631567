/*
 * Fills the injectable fields of a goods-order presenter that already exists. injectMembers
 * applies the Application, a setup step, the base dynamic repository and the shop repository in
 * the same order as GoodsOrderPresenter_Factory.get(). That factory also calls the static
 * injectShopRepository for the shop field. Unlike the factory, this class holds no view provider,
 * because the view is a constructor argument and the instance is already built.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GoodsOrderPresenter_MembersInjector implements MembersInjector<GoodsOrderPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public GoodsOrderPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  // Returns the injector typed as the interface. The three providers are stored as given and are
  // read only when injectMembers runs.
  public static MembersInjector<GoodsOrderPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new GoodsOrderPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  @Override
  public void injectMembers(GoodsOrderPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // This class sets only the shop repository itself; the earlier steps come from the base
    // presenter injectors.
    injectShopRepository(instance, shopRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.GoodsOrderPresenter.mShopRepository")
  public static void injectShopRepository(GoodsOrderPresenter instance,
      ShopRepository shopRepository) {
    // Plain field assignment with no null check, so a null repository is stored as given.
    instance.shopRepository = shopRepository;
  }
}
