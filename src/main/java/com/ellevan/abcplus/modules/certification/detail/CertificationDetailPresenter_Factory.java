/*
 * Builds a CertificationDetailPresenter in two steps: it constructs the presenter with the view
 * from viewProvider, then sets its application, base dynamic repository, certification DAO and
 * user info repository from the other providers. Every call to get asks each provider again, so
 * whether instances are shared depends on the providers passed to create. The base-class members
 * are set before the presenter's own fields, the same order that
 * CertificationDetailPresenter_MembersInjector.injectMembers uses.
 */
package com.ellevan.abcplus.modules.certification.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserCertificationInfoGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CertificationDetailPresenter_Factory implements Factory<CertificationDetailPresenter> {
  /**
   * Only the view reaches the constructor; the other four providers are read after construction.
   */
  public final Provider<CertificationDetailContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public CertificationDetailPresenter_Factory(Provider<CertificationDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.userCertificationInfoGreenDaoProvider = userCertificationInfoGreenDaoProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public CertificationDetailPresenter get() {
    // At this point the presenter holds only its view, and its remaining fields are unset until
    // the calls below run.
    CertificationDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no provider value and runs after the application is set and before any
    // repository is injected, the same order as the members injector.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    CertificationDetailPresenter_MembersInjector.injectMUserCertificationInfoGreenDao(instance, userCertificationInfoGreenDaoProvider.get());
    CertificationDetailPresenter_MembersInjector.injectMUserInfoRepository(instance, userInfoRepositoryProvider.get());
    return instance;
  }

  /**
   * Stores the providers without calling any of them, so no dependency is built until get runs.
   */
  public static CertificationDetailPresenter_Factory create(
      Provider<CertificationDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new CertificationDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, userCertificationInfoGreenDaoProvider, userInfoRepositoryProvider);
  }

  /**
   * Performs construction only, with no field injection, so a caller that uses it directly must
   * set the remaining fields itself, for example through the members injector.
   */
  public static CertificationDetailPresenter newInstance(
      CertificationDetailContract.View view) {
    return new CertificationDetailPresenter(view);
  }
}
