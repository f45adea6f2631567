/*
 * Fills the injected fields of a SendGoodsPresenter that already exists. injectMembers follows the
 * same order as SendGoodsPresenter_Factory after construction: Application, then setup, then the
 * dynamic repository, then the two fields this class owns. SendGoodsPresenter_Factory also calls
 * the static setters for mShopRepository and mGoodsCategoriesBeanGreenDao directly, so both paths
 * write those fields through the same two methods.
 */
package com.ellevan.abcplus.modules.shop.goods.send;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class SendGoodsPresenter_MembersInjector implements MembersInjector<SendGoodsPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider;

  /**
   * There is no view provider here, unlike in the factory, because the view is a constructor
   * argument and this class never constructs the presenter.
   */
  public SendGoodsPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.goodsCategoriesBeanGreenDaoImplProvider = goodsCategoriesBeanGreenDaoImplProvider;
  }

  public static MembersInjector<SendGoodsPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDaoImplProvider) {
    return new SendGoodsPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, goodsCategoriesBeanGreenDaoImplProvider);
  }

  /**
   * Each provider is called once per call. Injecting the same instance twice replaces every field
   * and runs injectSetup again.
   */
  @Override
  public void injectMembers(SendGoodsPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectShopRepository(instance, shopRepositoryProvider.get());
    injectGoodsCategoriesBeanGreenDao(instance, goodsCategoriesBeanGreenDaoImplProvider.get());
  }

  /**
   * The annotation records which field this setter writes. The assignment is plain, so a null
   * repository is stored as null.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter.mShopRepository")
  public static void injectShopRepository(SendGoodsPresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }

  /**
   * Follows the same pattern for the category DAO field, and does not check its argument.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.send.SendGoodsPresenter.mGoodsCategoriesBeanGreenDao")
  public static void injectGoodsCategoriesBeanGreenDao(SendGoodsPresenter instance,
      GoodsCategoriesBeanGreenDaoImpl goodsCategoriesBeanGreenDao) {
    instance.mGoodsCategoriesBeanGreenDao = goodsCategoriesBeanGreenDao;
  }
}
