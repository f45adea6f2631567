/*
 * Fills the injectable fields of an already constructed RefusedRefundPresenter. It holds four
 * providers, and injectMembers applies the Application, the setup call, the base dynamic
 * repository and then the two screen repositories, in that order. Unlike
 * RefusedRefundPresenter_Factory, it neither constructs the presenter nor supplies its view. Its
 * static setters are shared with that factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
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
public final class RefusedRefundPresenter_MembersInjector implements MembersInjector<RefusedRefundPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public RefusedRefundPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  // Returns a new injector over the given providers; none of them are called until injectMembers
  // runs.
  public static MembersInjector<RefusedRefundPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new RefusedRefundPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider);
  }

  @Override
  public void injectMembers(RefusedRefundPresenter instance) {
    // Each call pulls fresh values from the providers, so injecting the same presenter twice
    // overwrites all four fields with whatever the providers return at that time.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The setup hook has to stay between the Application and the repositories so that it matches
    // the order used by RefusedRefundPresenter_Factory.get().
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMShopRepository(instance, shopRepositoryProvider.get());
    injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
  }

  // The annotation string must name the exact field written below. Renaming mShopRepository in the
  // presenter needs a matching change here.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused.RefusedRefundPresenter.mShopRepository")
  public static void injectMShopRepository(RefusedRefundPresenter instance,
      ShopRepository mShopRepository) {
    // Direct field write with no null check, so the field must stay visible to this package and a
    // null repository is stored as is.
    instance.mShopRepository = mShopRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused.RefusedRefundPresenter.mUpLoadRepository")
  public static void injectMUpLoadRepository(RefusedRefundPresenter instance,
      UpLoadRepository mUpLoadRepository) {
    // Same direct write for mUpLoadRepository; a null argument leaves the field null.
    instance.mUpLoadRepository = mUpLoadRepository;
  }
}
