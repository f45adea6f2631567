/*
 * Dagger factory that builds a MineCoinsPresenter from four providers: the view goes into the
 * constructor, then the application, dynamic repository and bill repository are injected as
 * members. Every get() call reads each provider afresh and returns a new presenter, and the static
 * create and newInstance helpers let the component build the factory or a bare presenter.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;
import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationPresenter_MembersInjector;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MineCoinsPresenter_Factory implements Factory<MineCoinsPresenter> {
  public final Provider<MineIntegrationContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public MineCoinsPresenter_Factory(
      Provider<MineIntegrationContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
  }

  @Override
  public MineCoinsPresenter get() {
    // The instance is constructed first because member injection needs an existing object; members
    // are then set class by class, from BasePresenter up through AppBasePresenter to
    // MineIntegrationPresenter, so injectSetup runs after the application is in place but before
    // the repositories are set.
    MineCoinsPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    MineIntegrationPresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
    return instance;
  }

  public static MineCoinsPresenter_Factory create(
      Provider<MineIntegrationContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider) {
    return new MineCoinsPresenter_Factory(
        viewProvider, applicationProvider, dynamicRepositoryProvider, billRepositoryProvider);
  }

  /**
   * Only the view is a constructor argument; a presenter built here has none of its injected
   * members set.
   */
  public static MineCoinsPresenter newInstance(MineIntegrationContract.View rootView) {
    return new MineCoinsPresenter(rootView);
  }
}
