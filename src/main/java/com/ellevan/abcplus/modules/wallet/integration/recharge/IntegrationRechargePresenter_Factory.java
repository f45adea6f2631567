/*
 * Builds a fully wired IntegrationRechargePresenter on demand from five providers. get constructs
 * the presenter around the view, then fills the base members (the application, the setup call, the
 * dynamic repository), and last the bill and user info repositories. Those last two are set
 * through the static setters of IntegrationRechargePresenter_MembersInjector, so both ways of
 * building a presenter write the same fields. The providers are only stored until get runs.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class IntegrationRechargePresenter_Factory implements Factory<IntegrationRechargePresenter> {
  /**
   * Feeds the constructor argument; every other provider feeds a field or setter after
   * construction.
   */
  public final Provider<IntegrationRechargeContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public IntegrationRechargePresenter_Factory(
      Provider<IntegrationRechargeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public IntegrationRechargePresenter get() {
    // Each get returns a new presenter and calls every provider once; whether the injected objects
    // are shared depends on the providers passed in.
    IntegrationRechargePresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the application is set but before the dynamic, bill and user info repositories,
    // so setup finds those repository fields still unset.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    IntegrationRechargePresenter_MembersInjector.injectBillRepository(instance, billRepositoryProvider.get());
    IntegrationRechargePresenter_MembersInjector.injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
    return instance;
  }

  /**
   * Only wraps the providers; none of them is called until get.
   */
  public static IntegrationRechargePresenter_Factory create(
      Provider<IntegrationRechargeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new IntegrationRechargePresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider, userInfoRepositoryProvider);
  }

  /**
   * Skips all member injection: the returned presenter holds only its view, so callers must inject
   * its members themselves, as get does right after.
   */
  public static IntegrationRechargePresenter newInstance(IntegrationRechargeContract.View view) {
    return new IntegrationRechargePresenter(view);
  }
}
