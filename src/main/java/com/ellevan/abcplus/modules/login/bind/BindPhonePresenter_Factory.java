/*
 * Builds a fully injected BindPhonePresenter from four providers: get constructs it with the view,
 * then fills the fields that BasePresenter, AppBasePresenter and BindPhonePresenter declare, in
 * that order. The static newInstance only calls the constructor, so callers that use it, such as
 * DaggerBindPhoneComponent, must inject the fields themselves. Each get call asks every provider
 * once and yields a new presenter object.
 */
package com.ellevan.abcplus.modules.login.bind;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.VertifyCodeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class BindPhonePresenter_Factory implements Factory<BindPhonePresenter> {
  public final Provider<BindPhoneContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider;

  public BindPhonePresenter_Factory(Provider<BindPhoneContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.vertifyCodeRepositoryProvider = vertifyCodeRepositoryProvider;
  }

  @Override
  public BindPhonePresenter get() {
    // Only the view goes through the constructor; the three field dependencies stay null until the
    // injector calls below run.
    BindPhonePresenter instance = newInstance(viewProvider.get());
    // Base class members are set before subclass members, and BasePresenter's context field before
    // injectMethods, so the method injection runs with the context already present.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    BindPhonePresenter_MembersInjector.injectVertifyCodeRepository(instance, vertifyCodeRepositoryProvider.get());
    return instance;
  }

  public static BindPhonePresenter_Factory create(Provider<BindPhoneContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<VertifyCodeRepository> vertifyCodeRepositoryProvider) {
    return new BindPhonePresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, vertifyCodeRepositoryProvider);
  }

  public static BindPhonePresenter newInstance(BindPhoneContract.View view) {
    return new BindPhonePresenter(view);
  }
}
