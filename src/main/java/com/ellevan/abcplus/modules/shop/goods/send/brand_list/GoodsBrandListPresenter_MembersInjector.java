/*
 * Fills the injected fields of a GoodsBrandListPresenter that already exists. injectMembers sets
 * the Application, runs the setup step, sets the dynamic repository, and then sets mShopRepository
 * through this class's own static setter, which GoodsBrandListPresenter_Factory also calls.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list;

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
public final class GoodsBrandListPresenter_MembersInjector implements MembersInjector<GoodsBrandListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  /**
   * Takes no view provider, because the view is a constructor argument and this class only fills
   * fields on a presenter that already exists.
   */
  public GoodsBrandListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<GoodsBrandListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new GoodsBrandListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Calling this twice on the same presenter replaces every field and runs injectSetup a second
   * time.
   */
  @Override
  public void injectMembers(GoodsBrandListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectShopRepository(instance, shopRepositoryProvider.get());
  }

  /**
   * The annotation records the field this setter writes. The plain assignment stores a null
   * repository as null.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.send.brand_list.GoodsBrandListPresenter.mShopRepository")
  public static void injectShopRepository(GoodsBrandListPresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }
}
