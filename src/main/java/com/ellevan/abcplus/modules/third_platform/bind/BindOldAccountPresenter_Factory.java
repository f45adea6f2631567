/*
 * Dagger factory that builds a BindOldAccountPresenter. It constructs the presenter with the view,
 * then fills the inherited and own injected fields from its providers. Each get call returns a new
 * presenter and reads every provider once.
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

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class BindOldAccountPresenter_Factory implements Factory<BindOldAccountPresenter> {
  /**
   * The view provider feeds the constructor, and the other six providers feed field injection in
   * get.
   */
  public final Provider<BindOldAccountContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public final Provider<AuthRepository> authRepositoryProvider;

  public final Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider;

  public final Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider;

  public BindOldAccountPresenter_Factory(Provider<BindOldAccountContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.userInfoBeanGreenDaoProvider = userInfoBeanGreenDaoProvider;
    this.walletBeanGreenDaoProvider = walletBeanGreenDaoProvider;
  }

  @Override
  public BindOldAccountPresenter get() {
    // The constructor runs first because the view is its only argument. Fields are set afterwards,
    // so the constructor cannot use any injected field.
    BindOldAccountPresenter instance = newInstance(viewProvider.get());
    // Base presenter members come first: the application context, then injectInit, which runs with
    // the context already set but before any repository is injected.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectInit(instance);
    // AppBasePresenter's repository is set before this class's four fields, matching the order in
    // BindOldAccountPresenter_MembersInjector.injectMembers.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The field setters are the static ones on BindOldAccountPresenter_MembersInjector, so a new
    // injected field needs a provider both here and there.
    BindOldAccountPresenter_MembersInjector.injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
    BindOldAccountPresenter_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    BindOldAccountPresenter_MembersInjector.injectUserInfoBeanGreenDao(instance, userInfoBeanGreenDaoProvider.get());
    BindOldAccountPresenter_MembersInjector.injectWalletBeanGreenDao(instance, walletBeanGreenDaoProvider.get());
    return instance;
  }

  /**
   * create only stores the providers, and nothing is built until get.
   */
  public static BindOldAccountPresenter_Factory create(
      Provider<BindOldAccountContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<UserInfoBeanGreenDaoImpl> userInfoBeanGreenDaoProvider,
      Provider<WalletBeanGreenDaoImpl> walletBeanGreenDaoProvider) {
    return new BindOldAccountPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, userInfoRepositoryProvider, authRepositoryProvider, userInfoBeanGreenDaoProvider, walletBeanGreenDaoProvider);
  }

  /**
   * newInstance calls the constructor alone, leaving this class's injected fields null.
   */
  public static BindOldAccountPresenter newInstance(BindOldAccountContract.View rootView) {
    return new BindOldAccountPresenter(rootView);
  }
}
