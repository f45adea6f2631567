/*
 * Fills the injected members of an existing LogisticListDetailPresenter without constructing it.
 * injectMembers uses the same order as the presenter factory's get: Application, the setup call,
 * the base dynamic repository, then the shop repository. The factory calls this class's static
 * injectShopRepository directly, so both paths write that field the same way.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class LogisticListDetailPresenter_MembersInjector implements MembersInjector<LogisticListDetailPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public LogisticListDetailPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
  }

  public static MembersInjector<LogisticListDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ShopRepository> shopRepositoryProvider) {
    return new LogisticListDetailPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, shopRepositoryProvider);
  }

  @Override
  public void injectMembers(LogisticListDetailPresenter instance) {
    // Order matters: the Application must be set before injectSetup runs, and the repositories
    // follow it.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectShopRepository(instance, shopRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.express.logistics.LogisticListDetailPresenter.mShopRepository")
  public static void injectShopRepository(LogisticListDetailPresenter instance,
      ShopRepository shopRepository) {
    // A direct field assignment with no null check; repeated calls overwrite the previous
    // repository.
    instance.mShopRepository = shopRepository;
  }
}
