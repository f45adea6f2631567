/*
 * Creates a LogisticListPresenter by constructing it with the view and then setting its injected
 * members in a fixed order. Each get call fetches from all four providers, producing a new
 * presenter with fresh dependency values.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LogisticListPresenter_Factory implements Factory<LogisticListPresenter> {
  public final Provider<LogisticListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LogisticListPresenter_Factory(Provider<LogisticListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public LogisticListPresenter get() {
    // The view is passed to the constructor, so it is present before any injected member is set.
    LogisticListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is set and before either repository, so only the
    // Application is available to it.
    BasePresenter_MembersInjector.injectSetup(instance);
    // Members declared higher in the presenter hierarchy are filled first, and the list
    // presenter's own shop repository comes last.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    LogisticListPresenter_MembersInjector.injectShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static LogisticListPresenter_Factory create(
      Provider<LogisticListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LogisticListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  /**
   * Construction only; the presenter returned here has no Application or repositories until the
   * members are filled.
   */
  public static LogisticListPresenter newInstance(LogisticListContract.View view) {
    return new LogisticListPresenter(view);
  }
}
