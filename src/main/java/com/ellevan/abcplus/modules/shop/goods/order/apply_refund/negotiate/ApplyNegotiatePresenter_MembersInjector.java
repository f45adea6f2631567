/*
 * Fills the injectable fields of an ApplyNegotiatePresenter that already exists. injectMembers
 * takes one value from each provider and assigns them in a fixed order: the application, then
 * injectMethods, through the base presenter injector; the base dynamic repository through the
 * app-level presenter injector; and last this class's own shop and upload repository setters.
 * ApplyNegotiatePresenter_Factory calls those two static setters directly, which is why they are
 * public and static and do not depend on the providers held here.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate;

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
public final class ApplyNegotiatePresenter_MembersInjector implements MembersInjector<ApplyNegotiatePresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  public ApplyNegotiatePresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.upLoadRepository = upLoadRepository;
  }

  @Override
  public void injectMembers(ApplyNegotiatePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectShopRepository(instance, shopRepository.get());
    injectUpLoadRepository(instance, upLoadRepository.get());
  }

  public static MembersInjector<ApplyNegotiatePresenter> create(
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    return new ApplyNegotiatePresenter_MembersInjector(application, baseDynamicRepository, shopRepository, upLoadRepository);
  }

  /**
   * Assigns directly to mShopRepository from another class in the same package, so that field must
   * stay non-private for this setter to compile. The annotation names the target field.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate.ApplyNegotiatePresenter.mShopRepository")
  public static void injectShopRepository(ApplyNegotiatePresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }

  /**
   * Sets mUpLoadRepository the same way and makes no null check, so a null from the provider is
   * stored as it is.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate.ApplyNegotiatePresenter.mUpLoadRepository")
  public static void injectUpLoadRepository(ApplyNegotiatePresenter instance,
      UpLoadRepository upLoadRepository) {
    instance.mUpLoadRepository = upLoadRepository;
  }
}
