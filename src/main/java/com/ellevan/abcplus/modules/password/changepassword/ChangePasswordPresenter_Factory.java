/*
 * Builds a fully injected ChangePasswordPresenter. get constructs it with the view from its
 * provider, sets the context and runs BasePresenter's method injection, then fills the
 * AppBasePresenter and ChangePasswordPresenter repository fields. newInstance only runs the
 * constructor and leaves every injected field to the caller. Each get call makes a new object, so
 * the presenter's @FragmentScoped sharing has to come from the component that holds this factory.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ChangePasswordPresenter_Factory implements Factory<ChangePasswordPresenter> {
  public final Provider<ChangePasswordContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<PasswordRepository> passwordRepositoryProvider;

  public ChangePasswordPresenter_Factory(Provider<ChangePasswordContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.passwordRepositoryProvider = passwordRepositoryProvider;
  }

  @Override
  public ChangePasswordPresenter get() {
    // mPasswordRepository is still null after the constructor, so the presenter must not be used
    // before the steps below finish.
    ChangePasswordPresenter instance = newInstance(viewProvider.get());
    // Superclass members come first and the subclass field last, matching
    // ChangePasswordPresenter_MembersInjector.injectMembers, so both routes give the same result.
    BasePresenter_MembersInjector.injectContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ChangePasswordPresenter_MembersInjector.injectPasswordRepository(instance, passwordRepositoryProvider.get());
    return instance;
  }

  public static ChangePasswordPresenter_Factory create(
      Provider<ChangePasswordContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    return new ChangePasswordPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, passwordRepositoryProvider);
  }

  /**
   * Static so that a component can call the constructor without holding a factory instance.
   */
  public static ChangePasswordPresenter newInstance(ChangePasswordContract.View rootView) {
    return new ChangePasswordPresenter(rootView);
  }
}
