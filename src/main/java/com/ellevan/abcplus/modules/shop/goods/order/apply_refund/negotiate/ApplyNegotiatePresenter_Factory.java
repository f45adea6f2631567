/*
 * Builds a complete ApplyNegotiatePresenter on every get call. It constructs the presenter with
 * only the view, then fills in the application, the base dynamic repository, the shop repository
 * and the upload repository through the members injectors' static setters. Every provider is read
 * again on each call, and nothing is kept here, so any reuse of one presenter has to come from
 * whatever wraps this factory in the component.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate;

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
public final class ApplyNegotiatePresenter_Factory implements Factory<ApplyNegotiatePresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public final Provider<UpLoadRepository> upLoadRepository;

  public final Provider<ApplyNegotiateContract.View> view;

  public ApplyNegotiatePresenter_Factory(Provider<ApplyNegotiateContract.View> view,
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
  public ApplyNegotiatePresenter get() {
    // The constructor receives only the view. The other dependencies are assigned to fields
    // afterwards, so the constructor cannot use the repositories or the application because they
    // are still null at that point.
    ApplyNegotiatePresenter instance = newInstance(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Runs after the application is set, in the same order used by
    // ApplyNegotiatePresenter_MembersInjector.injectMembers, so a presenter built here ends up in
    // the same state as one injected there.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    ApplyNegotiatePresenter_MembersInjector.injectShopRepository(instance, shopRepository.get());
    ApplyNegotiatePresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepository.get());
    return instance;
  }

  public static ApplyNegotiatePresenter_Factory create(Provider<ApplyNegotiateContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository,
      Provider<UpLoadRepository> upLoadRepository) {
    return new ApplyNegotiatePresenter_Factory(view, application, baseDynamicRepository, shopRepository, upLoadRepository);
  }

  /**
   * Only constructs the presenter. A caller using this directly gets an object whose application
   * and repository fields this class has not set.
   */
  public static ApplyNegotiatePresenter newInstance(ApplyNegotiateContract.View view) {
    return new ApplyNegotiatePresenter(view);
  }
}
