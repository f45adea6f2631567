/*
 * Builds CompanyListPresenter objects: get constructs one from the view provider, then sets the
 * Application, runs injectMethods, and fills the base dynamic repository and the shop repository.
 * DaggerCompanyListPresenterComponent.initialize calls create with its view, Application and
 * repository providers. Every get asks all four providers again and returns a new presenter, and
 * the field steps mirror CompanyListPresenter_MembersInjector.injectMembers, reusing its static
 * shop repository writer.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CompanyListPresenter_Factory implements Factory<CompanyListPresenter> {
  public final Provider<CompanyListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public CompanyListPresenter_Factory(Provider<CompanyListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public CompanyListPresenter get() {
    // The view is the only constructor argument, so construction comes first and the other values
    // are written as fields afterwards.
    CompanyListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods runs after the Application is set and before the repositories, the same order
    // injectMembers uses; change both sequences together.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    CompanyListPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static CompanyListPresenter_Factory create(
      Provider<CompanyListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new CompanyListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  public static CompanyListPresenter newInstance(CompanyListContract.View view) {
    return new CompanyListPresenter(view);
  }
}
