/*
 * Builds a fully populated SendGoodsPresenter on every get call. The view goes to the constructor
 * through newInstance. After that, the Application, a setup step, the dynamic repository, the shop
 * repository and the category DAO are applied in that order: the base presenters' injectors run
 * first and this presenter's own injectors run last. The five providers are fixed at construction,
 * and each is called once per get.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SendGoodsPresenter_Factory implements Factory<SendGoodsPresenter> {
  public final Provider<SendGoodsContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider;

  public SendGoodsPresenter_Factory(Provider<SendGoodsContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.goodsCategoriesBeanGreenDaoImplProvider = goodsCategoriesBeanGreenDaoImplProvider;
  }

  @Override
  public SendGoodsPresenter get() {
    // The contract view is the only constructor argument. Everything else is set after the object
    // exists, so the presenter's constructor cannot yet see the Application or either repository.
    SendGoodsPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no value. It runs after the Application is set and before any repository
    // is set, so at that point only the Application field is filled.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // These two setters write mShopRepository and mGoodsCategoriesBeanGreenDao directly, as shown
    // in SendGoodsPresenter_MembersInjector, so the factory and that injector fill the fields the
    // same way.
    SendGoodsPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    SendGoodsPresenter_MembersInjector.injectGoodsCategoriesBeanGreenDao(instance, goodsCategoriesBeanGreenDaoImplProvider.get());
    return instance;
  }

  public static SendGoodsPresenter_Factory create(
      Provider<SendGoodsContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider) {
    return new SendGoodsPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, goodsCategoriesBeanGreenDaoImplProvider);
  }

  /**
   * Builds a bare presenter from the view alone. None of the fields that get sets afterwards are
   * filled on this result.
   */
  public static SendGoodsPresenter newInstance(SendGoodsContract.View rootView) {
    return new SendGoodsPresenter(rootView);
  }
}
