/*
 * Builds an OrderDetailPresenter from five providers: the view goes to the constructor, and the
 * Application, two repositories and the DynamicDetailBeanGreenDaoImpl are set on the new object
 * afterwards. get fixes the order: Application first, then injectSetup, then the base dynamic
 * repository, the shop repository and the DAO. So any code run by injectSetup sees none of those
 * last three yet. The field setters used here belong to the presenter's members injector, so a
 * change to them applies to both.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail;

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
public final class OrderDetailPresenter_Factory implements Factory<OrderDetailPresenter> {
  public final Provider<OrderDetailContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao;

  public OrderDetailPresenter_Factory(Provider<OrderDetailContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.dynamicDetailBeanGreenDao = dynamicDetailBeanGreenDao;
  }

  @Override
  public OrderDetailPresenter get() {
    // A new presenter is made on each call; the component's DoubleCheck is what makes it one per
    // component.
    OrderDetailPresenter instance = newPresenter(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    OrderDetailPresenter_MembersInjector.injectShopRepository(instance, shopRepository.get());
    // The DAO is set last, after both repositories are already in place.
    OrderDetailPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDao.get());
    return instance;
  }

  public static OrderDetailPresenter_Factory create(Provider<OrderDetailContract.View> view,
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDao) {
    return new OrderDetailPresenter_Factory(view, application, baseDynamicRepository, shopRepository, dynamicDetailBeanGreenDao);
  }

  /**
   * Runs the constructor only, leaving every injected field unset.
   */
  public static OrderDetailPresenter newPresenter(OrderDetailContract.View view) {
    return new OrderDetailPresenter(view);
  }
}
