/*
 * Builds LookReturnPresenter instances. get creates one from the view provider, then fills its
 * inherited fields and its own field from the base class down: Application, the setup call,
 * BaseDynamicRepository, then ShopRepository. Every get reads fresh values from each provider and
 * returns a new presenter. The component keeps a single presenter only by wrapping this factory in
 * DoubleCheck.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LookReturnPresenter_Factory implements Factory<LookReturnPresenter> {
  public final Provider<LookReturnContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LookReturnPresenter_Factory(Provider<LookReturnContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public LookReturnPresenter get() {
    // The view is the only constructor argument, so the presenter exists before any of its fields
    // are filled.
    LookReturnPresenter instance = newPresenter(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // The setup call runs after the Application is set and before either repository is set, so it
    // can use the Application field but finds both repository fields still unset.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The ShopRepository setter is static, so the field is set without building a
    // LookReturnPresenter_MembersInjector.
    LookReturnPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static LookReturnPresenter_Factory create(Provider<LookReturnContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LookReturnPresenter_Factory(view, application, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Only the view is set here. A presenter made this way alone has none of the fields that get
   * fills afterwards.
   */
  public static LookReturnPresenter newPresenter(LookReturnContract.View view) {
    return new LookReturnPresenter(view);
  }
}
