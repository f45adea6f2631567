/*
 * Sets the injectable fields of a ContactPlatformPresenter that has already been constructed.
 * injectMembers reads each provider once and assigns in a fixed order: the application, then
 * injectMethods, through the base presenter injector; the base dynamic repository through the
 * app-level injector; and finally this class's shop and upload repository setters.
 * ContactPlatformPresenter_Factory calls those static setters directly, so they must stay public
 * and static and must not depend on this instance's providers.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform;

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
public final class ContactPlatformPresenter_MembersInjector implements MembersInjector<ContactPlatformPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  public ContactPlatformPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.upLoadRepository = upLoadRepository;
  }

  @Override
  public void injectMembers(ContactPlatformPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectShopRepository(instance, shopRepository.get());
    injectUpLoadRepository(instance, upLoadRepository.get());
  }

  public static MembersInjector<ContactPlatformPresenter> create(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    return new ContactPlatformPresenter_MembersInjector(application, baseDynamicRepository, shopRepository, upLoadRepository);
  }

  /**
   * Writes mShopRepository directly from a separate class in the same package, so that field
   * cannot be made private without breaking this setter. The annotation names the target field.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ContactPlatformPresenter.mShopRepository")
  public static void injectShopRepository(ContactPlatformPresenter instance,
      ShopRepository shopRepository) {
    instance.mShopRepository = shopRepository;
  }

  /**
   * Sets mUpLoadRepository the same way with no null check, so a null value is stored unchanged.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.contact_platform.ContactPlatformPresenter.mUpLoadRepository")
  public static void injectUpLoadRepository(ContactPlatformPresenter instance,
      UpLoadRepository upLoadRepository) {
    instance.mUpLoadRepository = upLoadRepository;
  }
}
