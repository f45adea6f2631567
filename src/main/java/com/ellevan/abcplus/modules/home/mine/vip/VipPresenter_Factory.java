/*
 * Creates a fully set-up VipPresenter. The view goes into the constructor, and then the
 * Application context, the setup call and the repository are applied as member injections. Each
 * get pulls values from the three providers again, so a new presenter is built on every call.
 */
package com.ellevan.abcplus.modules.home.mine.vip;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class VipPresenter_Factory implements Factory<VipPresenter> {
  public final Provider<VipContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public VipPresenter_Factory(Provider<VipContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public VipPresenter get() {
    // The context is injected before injectSetup runs, and the repository comes last.
    // VipPresenter_MembersInjector uses the same order, so keep the two aligned when members
    // change.
    VipPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static VipPresenter_Factory create(Provider<VipContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new VipPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  public static VipPresenter newInstance(VipContract.View view) {
    return new VipPresenter(view);
  }
}
