/*
 * Builds HomePresenter for injection: get() constructs it with the root view, then fills members
 * in a fixed order, first the application, then the setup call, then the dynamic repository from
 * the AppBasePresenter layer, then the message repository. Each get() pulls current values from
 * the four providers and returns a new presenter.
 */
package com.ellevan.abcplus.modules.home;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class HomePresenter_Factory implements Factory<HomePresenter> {
  public final Provider<HomeContract.View> rootViewProvider;

  public final Provider<Application> mContextProvider;

  public final Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider;

  public final Provider<BaseMessageRepository> mBaseMessageRepositoryProvider;

  public HomePresenter_Factory(Provider<HomeContract.View> rootViewProvider,
      Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<BaseMessageRepository> mBaseMessageRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.mContextProvider = mContextProvider;
    this.mBaseDynamicRepositoryProvider = mBaseDynamicRepositoryProvider;
    this.mBaseMessageRepositoryProvider = mBaseMessageRepositoryProvider;
  }

  @Override
  public HomePresenter get() {
    HomePresenter instance = newInstance(rootViewProvider.get());
    // Base-class members come before subclass members; injectSetup is called after the application
    // is injected and before either repository is set.
    BasePresenter_MembersInjector.injectApplication(instance, mContextProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mBaseDynamicRepositoryProvider.get());
    HomePresenter_MembersInjector.injectMBaseMessageRepository(instance, mBaseMessageRepositoryProvider.get());
    return instance;
  }

  public static HomePresenter_Factory create(Provider<HomeContract.View> rootViewProvider,
      Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<BaseMessageRepository> mBaseMessageRepositoryProvider) {
    return new HomePresenter_Factory(rootViewProvider, mContextProvider, mBaseDynamicRepositoryProvider, mBaseMessageRepositoryProvider);
  }

  /**
   * Constructor only; no members are set, so a caller using this directly must inject the rest
   * itself.
   */
  public static HomePresenter newInstance(HomeContract.View rootView) {
    return new HomePresenter(rootView);
  }
}
