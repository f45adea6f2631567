/*
 * Produces LookNegotiateReturnPresenter objects. newInstance passes the view to the constructor;
 * the Application, the setup hook, the base dynamic repository and the shop repository are then
 * set in that order. Each get() builds a new presenter and calls get() on all four providers.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LookNegotiateReturnPresenter_Factory implements Factory<LookNegotiateReturnPresenter> {
  public final Provider<LookNegotiateReturnContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LookNegotiateReturnPresenter_Factory(
      Provider<LookNegotiateReturnContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public LookNegotiateReturnPresenter get() {
    // The view is the only constructor input; all later steps write fields, so the constructor
    // sees no Application or repository.
    LookNegotiateReturnPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The setup hook runs after the Application is set and before the repositories are set,
    // matching injectMembers in LookNegotiateReturnPresenter_MembersInjector.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Reuses the static field setter from the members injector, so the mShopRepository write is
    // defined only there.
    LookNegotiateReturnPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static LookNegotiateReturnPresenter_Factory create(
      Provider<LookNegotiateReturnContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LookNegotiateReturnPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  // Constructs with no field injection; the Application and repositories stay null until the
  // injector methods run.
  public static LookNegotiateReturnPresenter newInstance(LookNegotiateReturnContract.View rootView) {
    return new LookNegotiateReturnPresenter(rootView);
  }
}
