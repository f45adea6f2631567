/*
 * Builds ExpressInputPresenter objects: get constructs one from the view provider, then sets the
 * Application, runs injectMethods, and fills the base dynamic repository and the shop repository.
 * Every get asks all four providers again and returns a new presenter, so any sharing depends on
 * what those providers return. The field steps match
 * ExpressInputPresenter_MembersInjector.injectMembers one for one, and the shop repository is
 * written through that class's static helper.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ExpressInputPresenter_Factory implements Factory<ExpressInputPresenter> {
  public final Provider<ExpressInputContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public ExpressInputPresenter_Factory(Provider<ExpressInputContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  @Override
  public ExpressInputPresenter get() {
    // The view is the only constructor argument, so construction must come first and every other
    // value is written as a field afterwards.
    ExpressInputPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods runs after the Application is set and before the repositories, the same order
    // injectMembers uses; keep both sequences in step when either changes.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ExpressInputPresenter_MembersInjector.injectMShopRepository(instance, shopRepositoryProvider.get());
    return instance;
  }

  public static ExpressInputPresenter_Factory create(
      Provider<ExpressInputContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new ExpressInputPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  public static ExpressInputPresenter newInstance(ExpressInputContract.View view) {
    return new ExpressInputPresenter(view);
  }
}
