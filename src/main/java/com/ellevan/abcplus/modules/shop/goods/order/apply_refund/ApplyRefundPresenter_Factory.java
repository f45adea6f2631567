/*
 * Builds an apply-refund presenter. The view is passed to the constructor, and then the
 * member-injection helpers apply the Application, a setup step, the base dynamic repository, the
 * shop repository and the upload repository one after another. It follows the same steps as the
 * goods-order presenter factory, with one extra repository. Each get() draws new values from all
 * five providers; whether those values are shared is decided by the component that supplies the
 * providers.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund;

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
public final class ApplyRefundPresenter_Factory implements Factory<ApplyRefundPresenter> {
  public final Provider<ApplyRefundContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public ApplyRefundPresenter_Factory(Provider<ApplyRefundContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  @Override
  public ApplyRefundPresenter get() {
    // The instance must exist before any field helper can write to it, so construction with the
    // view always comes first.
    ApplyRefundPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup sits between the Application and the repositories, and moving it would change
    // which fields are already set when it runs.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // These two calls reuse ApplyRefundPresenter_MembersInjector's static setters, so the factory
    // and the members injector write the same fields in the same way.
    ApplyRefundPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    ApplyRefundPresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    return instance;
  }

  public static ApplyRefundPresenter_Factory create(
      Provider<ApplyRefundContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new ApplyRefundPresenter_Factory(contractViewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider, upLoadRepositoryProvider);
  }

  // Kept apart from get() so the constructor call needs only the view.
  public static ApplyRefundPresenter newInstance(ApplyRefundContract.View contractView) {
    return new ApplyRefundPresenter(contractView);
  }
}
