/*
 * Fills the injectable fields of an apply-refund presenter that already exists, in a fixed order:
 * Application, a setup step, the base dynamic repository, then the shop and upload repositories.
 * ApplyRefundPresenter_Factory calls the same two static setters after construction, so both paths
 * leave the presenter's repository fields set the same way. No view provider is held, because the
 * view is a constructor argument supplied before members are injected.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund;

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
public final class ApplyRefundPresenter_MembersInjector implements MembersInjector<ApplyRefundPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public ApplyRefundPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  // Returns the injector typed as the interface. The four providers are stored as given and read
  // only when injectMembers runs.
  public static MembersInjector<ApplyRefundPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new ApplyRefundPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider);
  }

  @Override
  public void injectMembers(ApplyRefundPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Shop comes before upload, the same order that ApplyRefundPresenter_Factory.get() uses.
    injectShopRepository(instance, shopRepositoryProvider.get());
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.apply_refund.ApplyRefundPresenter.mShopRepository")
  public static void injectShopRepository(ApplyRefundPresenter instance,
      ShopRepository shopRepository) {
    // Direct field write with no null check, so a null repository is stored as given.
    instance.mShopRepository = shopRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.apply_refund.ApplyRefundPresenter.mUpLoadRepository")
  public static void injectUpLoadRepository(ApplyRefundPresenter instance,
      UpLoadRepository upLoadRepository) {
    // Same plain assignment for the upload field; calling it twice keeps the later value.
    instance.mUpLoadRepository = upLoadRepository;
  }
}
