/*
 * Builds a LogisticListDetailPresenter in two phases: it constructs the presenter with the view,
 * then fills its injected members. get pulls one value from each stored provider on every call, so
 * each call yields a new presenter with its own repositories.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LogisticListDetailPresenter_Factory implements Factory<LogisticListDetailPresenter> {
  public final Provider<LogisticListDetailContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LogisticListDetailPresenter_Factory(Provider<LogisticListDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public LogisticListDetailPresenter get() {
    // The view is the only constructor argument, so the presenter has it before any member is set.
    LogisticListDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // At this point the Application field is already set and neither repository is, so injectSetup
    // sees only the Application.
    BasePresenter_MembersInjector.injectSetup(instance);
    // Base class members are filled before the subclass's shop repository, going from the base
    // presenter down.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    LogisticListDetailPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static LogisticListDetailPresenter_Factory create(
      Provider<LogisticListDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LogisticListDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Only constructs the presenter; one made this way has none of the members that get fills in.
   */
  public static LogisticListDetailPresenter newInstance(LogisticListDetailContract.View view) {
    return new LogisticListDetailPresenter(view);
  }
}
