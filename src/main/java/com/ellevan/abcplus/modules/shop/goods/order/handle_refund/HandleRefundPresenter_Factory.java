/*
 * Builds a new HandleRefundPresenter each time get is called: the view goes to the constructor,
 * and the Application, the base method step, the BaseDynamicRepository and the ShopRepository are
 * set on the new object afterward. The component stores this factory behind DoubleCheck.provider, and
 * each of the four providers held here is read once per get.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HandleRefundPresenter_Factory implements Factory<HandleRefundPresenter> {
  public final Provider<HandleRefundContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public HandleRefundPresenter_Factory(Provider<HandleRefundContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public HandleRefundPresenter get() {
    // Order follows the class hierarchy: BasePresenter's field and then its method step, then
    // AppBasePresenter's repository, then the presenter's own ShopRepository, so injectMethods
    // runs while both repositories are still unset.
    HandleRefundPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    HandleRefundPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static HandleRefundPresenter_Factory create(
      Provider<HandleRefundContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new HandleRefundPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Only the view goes through the constructor; every call makes a new presenter whose other
   * dependencies are not yet set.
   */
  public static HandleRefundPresenter newInstance(HandleRefundContract.View view) {
    return new HandleRefundPresenter(view);
  }
}
