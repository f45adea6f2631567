/*
 * Builds a new UserInfoPresenter on each get call. The constructor receives only the view, and
 * every other dependency is set on the new instance afterwards. The order is fixed: the
 * application first, then the base class's setup call, then the base dynamic repository, then the
 * presenter's own upload, shop and tag-cache fields. Each provider is asked once per get, so any
 * sharing of instances is up to the providers.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.UserTagBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.ShopRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UserInfoPresenter_Factory implements Factory<UserInfoPresenter> {
  public final Provider<UserInfoContract.View> rootViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<ShopRepository> shopRepositoryProvider;

  public final Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider;

  public UserInfoPresenter_Factory(Provider<UserInfoContract.View> rootViewProvider,
      Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider, Provider<ShopRepository> shopRepositoryProvider,
      Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.shopRepositoryProvider = shopRepositoryProvider;
    this.userTagBeanGreenDaoProvider = userTagBeanGreenDaoProvider;
  }

  @Override
  public UserInfoPresenter get() {
    // Only the view goes through the constructor, and everything below is unset until assigned,
    // which is why UserInfoPresenter's constructor can't use its repositories.
    UserInfoPresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the application is in place and before any repository is set, so it can rely on
    // the former but not the latter.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The fields are assigned directly, so they have to stay reachable from this class in
    // UserInfoPresenter.
    instance.mUpLoadRepository = upLoadRepositoryProvider.get();
    instance.mShopRepository = shopRepositoryProvider.get();
    instance.mUserTagBeanGreenDao = userTagBeanGreenDaoProvider.get();
    return instance;
  }

  public static UserInfoPresenter_Factory create(Provider<UserInfoContract.View> rootViewProvider,
      Provider<Application> applicationProvider, Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider, Provider<ShopRepository> shopRepositoryProvider,
      Provider<UserTagBeanGreenDaoImpl> userTagBeanGreenDaoProvider) {
    return new UserInfoPresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider,
        upLoadRepositoryProvider, shopRepositoryProvider, userTagBeanGreenDaoProvider);
  }

  /**
   * Creates the presenter with only its view; a caller using this alone must set the remaining
   * dependencies itself.
   */
  public static UserInfoPresenter newInstance(UserInfoContract.View rootView) {
    return new UserInfoPresenter(rootView);
  }
}
