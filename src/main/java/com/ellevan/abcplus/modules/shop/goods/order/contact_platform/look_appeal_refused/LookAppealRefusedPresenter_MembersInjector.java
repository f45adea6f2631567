/*
 * Fills the injectable fields of an existing LookAppealRefusedPresenter, repeating the field steps
 * of the presenter factory without calling the constructor. injectMembers pulls a value from each
 * provider on every call and keeps the same order: Application, then injectSetup, then the base
 * dynamic repository, then the shop repository. The static injectShopRepository is also called
 * directly by LookAppealRefusedPresenter_Factory, so changing it changes both paths.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused;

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
public final class LookAppealRefusedPresenter_MembersInjector implements MembersInjector<LookAppealRefusedPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public LookAppealRefusedPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
  }

  @Override
  public void injectMembers(LookAppealRefusedPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    // Runs after the Application is set and before either repository, matching the factory, so
    // setup sees the same partial state whichever path filled the presenter.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectShopRepository(instance, shopRepository.get());
  }

  public static MembersInjector<LookAppealRefusedPresenter> create(
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository) {
    return new LookAppealRefusedPresenter_MembersInjector(application, baseDynamicRepository, shopRepository);
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused.LookAppealRefusedPresenter.mShopRepository")
  public static void injectShopRepository(LookAppealRefusedPresenter instance,
      ShopRepository shopRepository) {
    // A plain field write with no check, so a null shopRepository is stored as is.
    instance.mShopRepository = shopRepository;
  }
}
