/*
 * Creates a GoodsDetailContanerPresenter and fills its dependencies in a single get call. The
 * presenter is built from the view alone. The Application is written next, then
 * BasePresenter_MembersInjector.injectSetup runs, followed by the dynamic repository, the shop
 * repository and the dynamic-detail DAO, base-class members first. The five providers are held
 * from construction, and each is asked once per get.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class GoodsDetailContanerPresenter_Factory implements Factory<GoodsDetailContanerPresenter> {
  public final Provider<GoodsDetailContanerContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> mShopRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> mDynamicDetailBeanV2GreenDaoProvider;

  public GoodsDetailContanerPresenter_Factory(Provider<GoodsDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> mShopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> mDynamicDetailBeanV2GreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.mShopRepositoryProvider = mShopRepositoryProvider;
    this.mDynamicDetailBeanV2GreenDaoProvider = mDynamicDetailBeanV2GreenDaoProvider;
  }

  @Override
  public GoodsDetailContanerPresenter get() {
    // Only the view goes through the constructor, and every other member arrives after it, so the
    // constructor cannot rely on the Application, repositories or DAO.
    GoodsDetailContanerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is set and before the repositories are, so at that
    // point the Application is present but the repositories and DAO are not.
    BasePresenter_MembersInjector.injectSetup(instance);
    // Base-class members go in before the presenter's own fields, the same order
    // GoodsDetailContanerPresenter_MembersInjector uses.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    GoodsDetailContanerPresenter_MembersInjector.injectMShopRepository(instance, mShopRepositoryProvider.get());
    GoodsDetailContanerPresenter_MembersInjector.injectMDynamicDetailBeanV2GreenDao(instance, mDynamicDetailBeanV2GreenDaoProvider.get());
    return instance;
  }

  public static GoodsDetailContanerPresenter_Factory create(
      Provider<GoodsDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> mShopRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> mDynamicDetailBeanV2GreenDaoProvider) {
    return new GoodsDetailContanerPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, mShopRepositoryProvider, mDynamicDetailBeanV2GreenDaoProvider);
  }

  /**
   * Exposed separately so a caller can build the bare presenter and fill the rest itself, for
   * example with the members injector.
   */
  public static GoodsDetailContanerPresenter newInstance(GoodsDetailContanerContract.View view) {
    return new GoodsDetailContanerPresenter(view);
  }
}
