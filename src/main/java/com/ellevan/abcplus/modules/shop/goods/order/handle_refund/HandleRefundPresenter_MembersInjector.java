/*
 * Sets the injectable members of an already constructed HandleRefundPresenter in the same order
 * the presenter factory uses: the Application, then the base presenter's method step, then the
 * BaseDynamicRepository, then the ShopRepository. The static injectMShopRepository is also called
 * directly by HandleRefundPresenter_Factory, so both paths share one assignment of the presenter's
 * shopRepository field.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class HandleRefundPresenter_MembersInjector implements MembersInjector<HandleRefundPresenter> {
  /**
   * Unlike the factory, no view provider is held, because the view reaches the presenter only
   * through its constructor and is not touched here.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public HandleRefundPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<HandleRefundPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new HandleRefundPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Each call reads every provider once and overwrites whatever the presenter held before, so
   * injecting the same instance twice replaces all injected fields.
   */
  @Override
  public void injectMembers(HandleRefundPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.handle_refund.HandleRefundPresenter.mShopRepository")
  public static void injectMShopRepository(HandleRefundPresenter instance,
      ShopRepository mShopRepository) {
    instance.shopRepository = mShopRepository;
  }
}
