/*
 * Applies member injection to a RefundInputAddressPresenter that already exists, in the same
 * sequence the presenter factory follows: Application, base method step, BaseDynamicRepository,
 * then ShopRepository. Its static injectMShopRepository is also called directly by
 * RefundInputAddressPresenter_Factory, so the factory and this injector assign the presenter's
 * shopRepository field through one shared method.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address;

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
public final class RefundInputAddressPresenter_MembersInjector implements MembersInjector<RefundInputAddressPresenter> {
  /**
   * No view provider is kept, since the view reaches the presenter only through its constructor.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public RefundInputAddressPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<RefundInputAddressPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new RefundInputAddressPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Every call pulls a value from each provider and overwrites the earlier ones, so repeated
   * injection on one presenter replaces all injected fields.
   */
  @Override
  public void injectMembers(RefundInputAddressPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address.RefundInputAddressPresenter.mShopRepository")
  public static void injectMShopRepository(RefundInputAddressPresenter instance,
      ShopRepository mShopRepository) {
    instance.mShopRepository = mShopRepository;
  }
}
