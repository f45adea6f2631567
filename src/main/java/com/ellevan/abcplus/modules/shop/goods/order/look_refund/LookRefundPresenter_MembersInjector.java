/*
 * Fills the injectable fields of a LookRefundPresenter that already exists, in the same order that
 * LookRefundPresenter_Factory.get uses after construction: Application, the setup call,
 * BaseDynamicRepository, then ShopRepository. The factory calls the static injectShopRepository
 * directly, so it never needs an instance of this class. An instance is needed only to inject a
 * presenter that was made by other means.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund;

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
public final class LookRefundPresenter_MembersInjector implements MembersInjector<LookRefundPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LookRefundPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.application = application;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<LookRefundPresenter> create(
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LookRefundPresenter_MembersInjector(application, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  @Override
  public void injectMembers(LookRefundPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // This call sits between the Application and the repositories, matching the factory, so it
    // sees the Application already set.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectShopRepository(instance, shopRepositoryProvider.get());
  }

  /**
   * Writes straight to mShopRepository, so that field must be visible from this package. A null
   * argument is stored unchanged.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.look_refund.LookRefundPresenter.mShopRepository")
  public static void injectShopRepository(LookRefundPresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }
}
