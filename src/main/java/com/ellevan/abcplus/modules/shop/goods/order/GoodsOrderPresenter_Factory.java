/*
 * Builds a goods-order presenter. The view goes to the constructor, and then member-injection
 * helpers apply the Application, a setup step, the base dynamic repository and the shop
 * repository, in that order. The providers are stored exactly as create() received them, and each
 * get() pulls fresh values from them, so how many presenters exist depends on how the caller wraps
 * this factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GoodsOrderPresenter_Factory implements Factory<GoodsOrderPresenter> {
  public final Provider<GoodsOrderContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public GoodsOrderPresenter_Factory(Provider<GoodsOrderContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public GoodsOrderPresenter get() {
    // Construction comes first because the helpers below need an existing instance to write into.
    GoodsOrderPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is set and before the repositories, so at that point
    // the Application is in place but the repositories are not yet set.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The shop field is written through GoodsOrderPresenter_MembersInjector's static setter, the
    // same one its injectMembers uses.
    GoodsOrderPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static GoodsOrderPresenter_Factory create(
      Provider<GoodsOrderContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new GoodsOrderPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  // Separate from get() so the constructor call can be made without any of the field providers.
  public static GoodsOrderPresenter newInstance(GoodsOrderContract.View contractView) {
    return new GoodsOrderPresenter(contractView);
  }
}
