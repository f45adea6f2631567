/*
 * Builds LookRefundPresenter instances. get creates one from the view provider, then fills its
 * inherited fields and its own field from the base class down: Application, the setup call,
 * BaseDynamicRepository, then ShopRepository. Every get reads fresh values from each provider and
 * returns a new presenter. The component keeps a single presenter only by wrapping this factory in
 * DoubleCheck.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LookRefundPresenter_Factory implements Factory<LookRefundPresenter> {
  public final Provider<LookRefundContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LookRefundPresenter_Factory(Provider<LookRefundContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public LookRefundPresenter get() {
    // The view is the only constructor argument, so the presenter exists before any of its fields
    // are filled.
    LookRefundPresenter instance = newPresenter(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // The setup call runs after the Application is set and before either repository is set, so it
    // can use the Application field but finds both repository fields still unset.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The ShopRepository setter is static, so the field is set without building a
    // LookRefundPresenter_MembersInjector.
    LookRefundPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static LookRefundPresenter_Factory create(Provider<LookRefundContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LookRefundPresenter_Factory(view, application, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Only the view is set here. A presenter made this way alone has none of the fields that get
   * fills afterwards.
   */
  public static LookRefundPresenter newPresenter(LookRefundContract.View view) {
    return new LookRefundPresenter(view);
  }
}
