/*
 * Fills the injectable members of an IntegrationRechargePresenter that already exists, such as one
 * built outside the Factory. injectMembers works down the class hierarchy: the application, then
 * the setup call, then the dynamic repository, then this presenter's own bill and user info
 * repositories. The static inject methods are also called by IntegrationRechargePresenter_Factory,
 * so they are the one place that writes the two fields. The InjectedFieldSignature string names
 * each field by its full path and has to match it.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BillRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class IntegrationRechargePresenter_MembersInjector implements MembersInjector<IntegrationRechargePresenter> {
  /**
   * The providers are not resolved here; injectMembers calls each provider once for every instance
   * it fills.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<BillRepository> billRepositoryProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public IntegrationRechargePresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.billRepositoryProvider = billRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  public static MembersInjector<IntegrationRechargePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<BillRepository> billRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new IntegrationRechargePresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, billRepositoryProvider, userInfoRepositoryProvider);
  }

  @Override
  public void injectMembers(IntegrationRechargePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs after the application is assigned and before any repository field, so it cannot
    // rely on the repositories.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectBillRepository(instance, billRepositoryProvider.get());
    injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargePresenter.mBillRepository")
  public static void injectBillRepository(IntegrationRechargePresenter instance,
      BillRepository mBillRepository) {
    // A plain field write with no null check: whatever the provider returns, null included, is
    // stored as is.
    instance.mBillRepository = mBillRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.integration.recharge.IntegrationRechargePresenter.mUserInfoRepository")
  public static void injectUserInfoRepository(IntegrationRechargePresenter instance,
      UserInfoRepository mUserInfoRepository) {
    instance.mUserInfoRepository = mUserInfoRepository;
  }
}
