/*
 * Fills the injectable fields of an existing OrderDetailPresenter, repeating the field steps of
 * OrderDetailPresenter_Factory without building the object. injectMembers takes a value from each
 * of its four providers on every call, in the same order as the factory: Application, injectSetup,
 * base dynamic repository, shop repository, then the DAO. Its two static setters are the ones the
 * factory calls, so they are shared by both paths.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class OrderDetailPresenter_MembersInjector implements MembersInjector<OrderDetailPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao;

  /**
   * Keeps providers rather than values, so each injectMembers call asks them again and gets fresh
   * objects unless a provider caches.
   */
  public OrderDetailPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.dynamicDetailBeanGreenDao = dynamicDetailBeanGreenDao;
  }

  @Override
  public void injectMembers(OrderDetailPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Kept between the Application and the repositories to match the factory, so setup sees the
    // same partial state whichever path built the presenter.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectShopRepository(instance, shopRepository.get());
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDao.get());
  }

  public static MembersInjector<OrderDetailPresenter> create(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao) {
    return new OrderDetailPresenter_MembersInjector(application, baseDynamicRepository, shopRepository, dynamicDetailBeanGreenDao);
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailPresenter.mShopRepository")
  public static void injectShopRepository(OrderDetailPresenter instance,
      ShopRepository shopRepository) {
    // A plain field write; a null value is stored without complaint.
    instance.mShopRepository = shopRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.detail.OrderDetailPresenter.mDynamicDetailBeanV2GreenDao")
  public static void injectDynamicDetailBeanGreenDao(OrderDetailPresenter instance,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao) {
    // The same unchecked write for the DAO, which injectMembers runs last, after both repositories
    // are set.
    instance.mDynamicDetailBeanV2GreenDao = dynamicDetailBeanGreenDao;
  }
}
