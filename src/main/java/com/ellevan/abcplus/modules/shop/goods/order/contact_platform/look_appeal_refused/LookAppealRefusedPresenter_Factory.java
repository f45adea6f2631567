/*
 * Builds a LookAppealRefusedPresenter from four providers: the view goes to the constructor, and
 * the Application and two repositories are set on the new object afterwards. The order in get is
 * fixed: the application is injected first, then injectSetup runs, then the base dynamic
 * repository and finally the shop repository. So while injectSetup runs, neither repository field
 * has been set yet.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LookAppealRefusedPresenter_Factory implements Factory<LookAppealRefusedPresenter> {
  public final Provider<LookAppealRefusedContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<ShopRepository> shopRepository;

  public LookAppealRefusedPresenter_Factory(Provider<LookAppealRefusedContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.shopRepository = shopRepository;
  }

  @Override
  public LookAppealRefusedPresenter get() {
    // Each get makes a fresh presenter; sharing comes only from the DoubleCheck wrapper the
    // component puts around this factory.
    LookAppealRefusedPresenter instance = newPresenter(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    LookAppealRefusedPresenter_MembersInjector.injectShopRepository(instance, shopRepository.get());
    return instance;
  }

  public static LookAppealRefusedPresenter_Factory create(
      Provider<LookAppealRefusedContract.View> view, Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<ShopRepository> shopRepository) {
    return new LookAppealRefusedPresenter_Factory(view, application, baseDynamicRepository, shopRepository);
  }

  /**
   * Runs the constructor alone with nothing injected, so callers using it must set the remaining
   * fields themselves.
   */
  public static LookAppealRefusedPresenter newPresenter(LookAppealRefusedContract.View view) {
    return new LookAppealRefusedPresenter(view);
  }
}
