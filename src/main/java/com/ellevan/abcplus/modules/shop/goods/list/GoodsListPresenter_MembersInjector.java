/*
 * Fills the injectable fields of an existing GoodsListPresenter. injectMembers pulls one value
 * from each of five providers and applies them through the BasePresenter and AppBasePresenter
 * injectors, then through this class's own three static setters. GoodsListPresenter_Factory.get
 * also calls these static setters directly and repeats the same sequence after constructing the
 * presenter, so both paths must stay in step. The view is not handled here because it is a
 * constructor argument.
 */
package com.ellevan.abcplus.modules.shop.goods.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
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
public final class GoodsListPresenter_MembersInjector implements MembersInjector<GoodsListPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public final Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao;

  public GoodsListPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.searchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
    this.goodsCategoriesBeanGreenDao = goodsCategoriesBeanGreenDao;
  }

  public static MembersInjector<GoodsListPresenter> create(
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao) {
    return new GoodsListPresenter_MembersInjector(application, baseDynamicRepository, shopRepository, searchHistoryBeanGreenDao, goodsCategoriesBeanGreenDao);
  }

  @Override
  public void injectMembers(GoodsListPresenter instance) {
    // The Application goes in first, and the base method injection runs right after it, before any
    // repository or DAO is set. Calling injectMembers on a presenter whose fields are already set
    // overwrites them with fresh provider values.
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectShopRepository(instance, shopRepository.get());
    injectSearchHistoryBeanGreenDao(instance, searchHistoryBeanGreenDao.get());
    injectGoodsCategoriesBeanGreenDao(instance, goodsCategoriesBeanGreenDao.get());
  }

  // Writes the shopRepository field directly, so that field must be reachable from this package.
  // The setter does no null handling of its own.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter.mShopRepository")
  public static void injectShopRepository(GoodsListPresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }

  // The SearchHistoryBeanGreenDaoImpl is stored in the searchHistoryDao field.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter.mSearchHistoryBeanGreenDao")
  public static void injectSearchHistoryBeanGreenDao(GoodsListPresenter instance,
      SearchHistoryBeanGreenDaoImpl searchHistoryBeanGreenDao) {
    instance.mSearchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
  }

  // The GoodsCategoriesBeanGreenDaoImpl is stored in the goodsCategoriesDao field. Like the other
  // setters, it replaces any value already there.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.list.GoodsListPresenter.mGoodsCategoriesBeanGreenDao")
  public static void injectGoodsCategoriesBeanGreenDao(GoodsListPresenter instance,
      GoodsCategoriesBeanGreenDaoImpl goodsCategoriesBeanGreenDao) {
    instance.mGoodsCategoriesBeanGreenDao = goodsCategoriesBeanGreenDao;
  }
}
