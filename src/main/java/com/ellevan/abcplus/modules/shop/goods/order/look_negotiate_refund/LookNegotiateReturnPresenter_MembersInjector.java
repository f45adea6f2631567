/*
 * Injects fields into an existing LookNegotiateReturnPresenter without constructing it or touching
 * its view. injectMembers sets the Application, runs the setup hook, and then sets the base
 * dynamic and shop repositories, matching LookNegotiateReturnPresenter_Factory.get(). The static
 * injectMShopRepository is also called by that factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class LookNegotiateReturnPresenter_MembersInjector implements MembersInjector<LookNegotiateReturnPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LookNegotiateReturnPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<LookNegotiateReturnPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LookNegotiateReturnPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  @Override
  public void injectMembers(LookNegotiateReturnPresenter instance) {
    // Each call reads fresh values from the providers, so repeated injection replaces earlier
    // field values.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
  }

  // The string must match the presenter's mShopRepository field; renaming that field needs a
  // matching change here.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund.LookNegotiateReturnPresenter.mShopRepository")
  public static void injectMShopRepository(LookNegotiateReturnPresenter instance,
      ShopRepository mShopRepository) {
    // Plain field write with no null check, so the field must be visible to this package and a
    // null argument is stored unchanged.
    instance.mShopRepository = mShopRepository;
  }
}
