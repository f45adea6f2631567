/*
 * Builds a FindPasswordPresenter for Dagger. The view goes to the constructor, and the application
 * and both repositories are set on the new object afterwards, so none of them is available inside
 * the constructor. Each get makes a new presenter and asks every provider again; the factory
 * itself caches nothing.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.PasswordRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class FindPasswordPresenter_Factory implements Factory<FindPasswordPresenter> {
  public final Provider<FindPasswordContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<PasswordRepository> passwordRepositoryProvider;

  public FindPasswordPresenter_Factory(Provider<FindPasswordContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.passwordRepositoryProvider = passwordRepositoryProvider;
  }

  @Override
  public FindPasswordPresenter get() {
    // Order matters here: the application is injected and injectSetup is run before the base
    // dynamic repository is set, and mPasswordRepository is set last.
    FindPasswordPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMPasswordRepository(instance, passwordRepositoryProvider.get());
    return instance;
  }

  public static FindPasswordPresenter_Factory create(
      Provider<FindPasswordContract.View> viewProvider, Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<PasswordRepository> passwordRepositoryProvider) {
    return new FindPasswordPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, passwordRepositoryProvider);
  }

  public static FindPasswordPresenter newInstance(FindPasswordContract.View rootView) {
    return new FindPasswordPresenter(rootView);
  }

  /**
   * Assigns the field directly from outside the class, which is why mPasswordRepository must stay
   * non-private and non-final.
   */
  public static void injectMPasswordRepository(FindPasswordPresenter instance,
      PasswordRepository mPasswordRepository) {
    instance.mPasswordRepository = mPasswordRepository;
  }
}
