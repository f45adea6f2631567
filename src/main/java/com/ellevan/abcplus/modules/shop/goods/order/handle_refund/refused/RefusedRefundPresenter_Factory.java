/*
 * Creates fully populated RefusedRefundPresenter objects. The view is passed to the constructor
 * through newInstance. The Application, a setup call and three repositories are then applied
 * through the static injector methods of the base presenter, AppBasePresenter and
 * RefusedRefundPresenter_MembersInjector. Every get() makes a new presenter and calls get() on
 * each of the five providers it holds.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RefusedRefundPresenter_Factory implements Factory<RefusedRefundPresenter> {
  public final Provider<RefusedRefundContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public RefusedRefundPresenter_Factory(
      Provider<RefusedRefundContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  @Override
  public RefusedRefundPresenter get() {
    // The view is the only constructor argument; everything else is set on fields afterwards, so
    // the constructor cannot rely on the Application or any repository.
    RefusedRefundPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no value and runs after the Application is set but before any repository
    // is set. It keeps the same order as injectMembers in RefusedRefundPresenter_MembersInjector.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Uses the static setters of RefusedRefundPresenter_MembersInjector, so the field writes for
    // mShopRepository and mUpLoadRepository exist in one place for both construction paths.
    RefusedRefundPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    RefusedRefundPresenter_MembersInjector.injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
    return instance;
  }

  public static RefusedRefundPresenter_Factory create(
      Provider<RefusedRefundContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new RefusedRefundPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider);
  }

  // Constructor call with no field injection. A presenter made only through this method has a null
  // Application and null repositories until they are injected.
  public static RefusedRefundPresenter newInstance(RefusedRefundContract.View rootView) {
    return new RefusedRefundPresenter(rootView);
  }
}
