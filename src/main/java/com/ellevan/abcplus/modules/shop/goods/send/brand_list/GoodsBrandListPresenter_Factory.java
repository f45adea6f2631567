/*
 * Builds a populated GoodsBrandListPresenter on every get call. The contract view goes to the
 * constructor through newInstance. Then the Application is set, the setup step runs, and the
 * dynamic and shop repositories are set, in that order. Each of the four providers fixed at
 * construction is called once per get.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsBrandListPresenter_Factory implements Factory<GoodsBrandListPresenter> {
  public final Provider<GoodsBrandListContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public GoodsBrandListPresenter_Factory(
      Provider<GoodsBrandListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public GoodsBrandListPresenter get() {
    // The view is the only constructor argument. The Application and the repositories are set only
    // after construction, so the constructor cannot see them.
    GoodsBrandListPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is in place and before either repository is set.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Uses the same static setter as GoodsBrandListPresenter_MembersInjector, so mShopRepository
    // is written the same way on both paths.
    GoodsBrandListPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static GoodsBrandListPresenter_Factory create(
      Provider<GoodsBrandListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new GoodsBrandListPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Returns a presenter with only its view. None of the fields that get fills afterwards are set
   * on this result.
   */
  public static GoodsBrandListPresenter newInstance(GoodsBrandListContract.View rootView) {
    return new GoodsBrandListPresenter(rootView);
  }
}
