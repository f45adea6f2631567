/*
 * Dagger members injector that fills the injected fields of an existing BindOldAccountPresenter.
 * It sets the BasePresenter and AppBasePresenter members first, then this class's four fields.
 * BindOldAccountPresenter_Factory uses the same static setters after construction, so both paths
 * set fields in the same order.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.WalletBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.AuthRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class BindOldAccountPresenter_MembersInjector implements MembersInjector<BindOldAccountPresenter> {
  /**
   * There is no view provider here, since the view only enters through the constructor, which this
   * injector never calls.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public final Provider<AuthRepository> authRepositoryProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider;

  public BindOldAccountPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.walletBeanGreenDaoProvider = walletBeanGreenDaoProvider;
  }

  /**
   * create returns the injector as the MembersInjector interface, and the providers are held, not
   * read, until injectMembers.
   */
  public static MembersInjector<BindOldAccountPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider) {
    return new BindOldAccountPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanGreenDaoProvider, walletBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(BindOldAccountPresenter instance) {
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    // injectInit follows injectContext and comes before all repository fields, the same order
    // BindOldAccountPresenter_Factory.get uses.
    BasePresenter_MembersInjector.injectInit(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // This class's fields come last, so by the time they are set the base presenter members are
    // already in place.
    injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
    injectAuthRepository(instance, authRepositoryProvider.get());
    injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    injectWalletBeanGreenDao(instance, walletBeanGreenDaoProvider.get());
  }

  /**
   * InjectedFieldSignature names the field each static setter writes. Each setter is a plain
   * assignment with no null check, so a null argument leaves the field null.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.bind.BindOldAccountPresenter.mUserInfoRepository")
  public static void injectUserInfoRepository(BindOldAccountPresenter instance,
      UserInfoRepository userInfoRepository) {
    instance.mUserInfoRepository = userInfoRepository;
  }

  /**
   * Sets mAuthRepository, which saveLoginData uses to clear the old login and save the new one.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.bind.BindOldAccountPresenter.mAuthRepository")
  public static void injectAuthRepository(BindOldAccountPresenter instance,
      AuthRepository authRepository) {
    instance.mAuthRepository = authRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.bind.BindOldAccountPresenter.mUserInfoBeanGreenDao")
  public static void injectUserInfoBeanGreenDao(BindOldAccountPresenter instance,
      UserInfoBeanGreenDaoImpl userInfoBeanGreenDao) {
    instance.mUserInfoBeanGreenDao = userInfoBeanGreenDao;
  }

  /**
   * Sets mWalletBeanGreenDao, which saveLoginData reads only when the bound user has a wallet.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.third_platform.bind.BindOldAccountPresenter.mWalletBeanGreenDao")
  public static void injectWalletBeanGreenDao(BindOldAccountPresenter instance,
      WalletBeanGreenDaoImpl walletBeanGreenDao) {
    instance.mWalletBeanGreenDao = walletBeanGreenDao;
  }
}
