/*
 * Creates a new RefundInputAddressPresenter on every get: the contract view is the only
 * constructor argument, and the Application, the base method step, the BaseDynamicRepository and
 * the ShopRepository are applied to the fresh object afterward. The component keeps this factory
 * behind DoubleCheck.provider, and each get reads each of the four providers exactly once.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class RefundInputAddressPresenter_Factory implements Factory<RefundInputAddressPresenter> {
  public final Provider<RefundInputAddressContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public RefundInputAddressPresenter_Factory(Provider<RefundInputAddressContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public RefundInputAddressPresenter get() {
    // Injection runs from supertype to subtype: BasePresenter's Application and method step, then
    // AppBasePresenter's repository, then this presenter's ShopRepository, so injectMethods runs
    // with neither repository set yet.
    RefundInputAddressPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    RefundInputAddressPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static RefundInputAddressPresenter_Factory create(
      Provider<RefundInputAddressContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new RefundInputAddressPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Constructs with the view alone; the returned presenter lacks every injected member until get
   * finishes the steps above.
   */
  public static RefundInputAddressPresenter newInstance(RefundInputAddressContract.View view) {
    return new RefundInputAddressPresenter(view);
  }
}
