/*
 * Produces a fully wired ContactPlatformPresenter on every get call. The presenter is constructed
 * with only the view, and the application, the base dynamic repository, the shop repository and
 * the upload repository are then set through the static setters of the members injectors.
 * Providers are read again on each call and no instance is kept, so sharing one presenter depends
 * on how the component wraps this factory.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform;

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
public final class ContactPlatformPresenter_Factory implements Factory<ContactPlatformPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  public final Provider<ContactPlatformContract.View> view;

  public ContactPlatformPresenter_Factory(Provider<ContactPlatformContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
    this.upLoadRepository = upLoadRepository;
  }

  @Override
  public ContactPlatformPresenter get() {
    // Only the view goes through the constructor. The other fields are assigned after
    // construction, so the constructor sees null for the application and the repositories.
    ContactPlatformPresenter instance = newInstance(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Keeps the order used in ContactPlatformPresenter_MembersInjector.injectMembers, with the
    // application first and then injectMethods, so both creation paths leave the presenter alike.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    ContactPlatformPresenter_MembersInjector.injectShopRepository(instance, shopRepository.get());
    ContactPlatformPresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepository.get());
    return instance;
  }

  public static ContactPlatformPresenter_Factory create(
      Provider<ContactPlatformContract.View> view, Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository, Provider<UpLoadRepository> upLoadRepository) {
    return new ContactPlatformPresenter_Factory(view, application, baseDynamicRepository, shopRepository, upLoadRepository);
  }

  /**
   * Constructs without injecting anything. A presenter obtained only this way has no application
   * or repositories set by this class.
   */
  public static ContactPlatformPresenter newInstance(ContactPlatformContract.View view) {
    return new ContactPlatformPresenter(view);
  }
}
