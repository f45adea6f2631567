/*
 * Fills the injectable fields of a CertificationDetailPresenter that already exists, as opposed to
 * the factory, which also constructs one. injectMembers pulls one value from each stored provider
 * and applies it. The base presenter's application and setup come first, then the dynamic
 * repository from the app-level base, and finally this presenter's own DAO and user info
 * repository. The two static inject helpers write straight into the presenter's fields.
 * CertificationDetailPresenter_Factory also calls these helpers, so both paths set the fields the
 * same way.
 */
package com.ellevan.abcplus.modules.certification.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserCertificationInfoGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CertificationDetailPresenter_MembersInjector implements MembersInjector<CertificationDetailPresenter> {
  /**
   * There is no view provider here, because the view is passed to the constructor and this class
   * never constructs a presenter.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public CertificationDetailPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.userCertificationInfoGreenDaoProvider = userCertificationInfoGreenDaoProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  /**
   * Keeps the providers unread. Nothing is fetched until injectMembers is called.
   */
  public static MembersInjector<CertificationDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserCertificationInfoGreenDaoImpl> userCertificationInfoGreenDaoProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new CertificationDetailPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, userCertificationInfoGreenDaoProvider, userInfoRepositoryProvider);
  }

  /**
   * Each call reads every provider again, so two presenters injected by the same injector share
   * objects only if the providers hand out the same instance. The order runs from the base class
   * to the subclass, and the two subclass fields are last.
   */
  @Override
  public void injectMembers(CertificationDetailPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMUserCertificationInfoGreenDao(instance, userCertificationInfoGreenDaoProvider.get());
    injectMUserInfoRepository(instance, userInfoRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so mUserCertificationInfoGreenDao must stay reachable from this
   * package. Renaming it or making it private means this assignment and the matching call in the
   * factory must change as well.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.certification.detail.CertificationDetailPresenter.mUserCertificationInfoGreenDao")
  public static void injectMUserCertificationInfoGreenDao(CertificationDetailPresenter instance,
      UserCertificationInfoGreenDaoImpl mUserCertificationInfoGreenDao) {
    instance.mUserCertificationInfoGreenDao = mUserCertificationInfoGreenDao;
  }

  /**
   * Overwrites any earlier value of mUserInfoRepository with no check, so calling it a second time
   * replaces the repository.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.certification.detail.CertificationDetailPresenter.mUserInfoRepository")
  public static void injectMUserInfoRepository(CertificationDetailPresenter instance,
      UserInfoRepository mUserInfoRepository) {
    instance.mUserInfoRepository = mUserInfoRepository;
  }
}
