/*
 * Builds a CompleteUserInfoPresenter on each get: constructor injection with the view, then the
 * members in a fixed order, namely the application as mContext, the setup method, the
 * BaseDynamicRepository and finally the UpLoadRepository. Each call queries every provider again,
 * so reuse depends on the caller; the component wraps this factory in DoubleCheck.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CompleteUserInfoPresenter_Factory implements Factory<CompleteUserInfoPresenter> {
  public final Provider<CompleteUserInfoContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public CompleteUserInfoPresenter_Factory(Provider<CompleteUserInfoContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  @Override
  public CompleteUserInfoPresenter get() {
    // The constructor runs before any member is set, so it can only rely on rootView.
    CompleteUserInfoPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectMContext(instance, applicationProvider.get());
    // injectSetup runs only after mContext is assigned and before either repository is in place.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Reuses the members injector's static setter instead of writing the field here.
    CompleteUserInfoPresenter_MembersInjector.injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    return instance;
  }

  public static CompleteUserInfoPresenter_Factory create(
      Provider<CompleteUserInfoContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new CompleteUserInfoPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, upLoadRepositoryProvider);
  }

  public static CompleteUserInfoPresenter newInstance(CompleteUserInfoContract.View rootView) {
    return new CompleteUserInfoPresenter(rootView);
  }
}
