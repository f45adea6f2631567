/*
 * Builds a fully populated GoodsListPresenter from six providers. get first constructs the
 * presenter with the view, then sets the Application and runs the BasePresenter method injection.
 * It then sets the dynamic repository through the AppBasePresenter injector, and finally sets the
 * shop repository and the two DAOs through GoodsListPresenter's own setters. Every get call
 * produces a new presenter object and draws a fresh value from each provider.
 */
package com.ellevan.abcplus.modules.shop.goods.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.GoodsCategoriesBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class GoodsListPresenter_Factory implements Factory<GoodsListPresenter> {
  public final Provider<GoodsListContract.View> contractView;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public final Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao;

  public GoodsListPresenter_Factory(Provider<GoodsListContract.View> contractView,
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao) {
    this.contractView = contractView;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.searchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
    this.goodsCategoriesBeanGreenDao = goodsCategoriesBeanGreenDao;
  }

  @Override
  public GoodsListPresenter get() {
    // The view is the only constructor argument. Everything else is set after construction, so the
    // presenter's constructor cannot rely on the repositories or DAOs being present yet.
    GoodsListPresenter instance = newInstance(contractView.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Runs after the Application is set and before the remaining fields. The same step order
    // appears in GoodsListPresenter_MembersInjector.injectMembers, so a change here should be
    // mirrored there.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    GoodsListPresenter_MembersInjector.injectShopRepository(instance, shopRepository.get());
    GoodsListPresenter_MembersInjector.injectSearchHistoryBeanGreenDao(instance, searchHistoryBeanGreenDao.get());
    GoodsListPresenter_MembersInjector.injectGoodsCategoriesBeanGreenDao(instance, goodsCategoriesBeanGreenDao.get());
    return instance;
  }

  // Static counterpart of the constructor; the component calls this with its own provider fields.
  public static GoodsListPresenter_Factory create(Provider<GoodsListContract.View> contractView,
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao,
      Provider<GoodsCategoriesBeanGreenDaoImpl> goodsCategoriesBeanGreenDao) {
    return new GoodsListPresenter_Factory(contractView, application, baseDynamicRepository, shopRepository, searchHistoryBeanGreenDao, goodsCategoriesBeanGreenDao);
  }

  // Creates the presenter with only the view and leaves field injection to get.
  public static GoodsListPresenter newInstance(GoodsListContract.View contractView) {
    return new GoodsListPresenter(contractView);
  }
}
