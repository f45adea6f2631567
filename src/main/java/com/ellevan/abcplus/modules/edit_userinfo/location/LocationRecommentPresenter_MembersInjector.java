/*
 * Fills the injectable base-class members of a presenter that already exists: the application
 * context, the listener setup step and the dynamic repository. It does the same three steps in the
 * same order as the factory's get, but leaves construction and the view to the caller.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationRecommentPresenter_MembersInjector implements MembersInjector<LocationRecommentPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public LocationRecommentPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<LocationRecommentPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new LocationRecommentPresenter_MembersInjector(applicationProvider, repositoryProvider);
  }

  @Override
  public void injectMembers(LocationRecommentPresenter instance) {
    // The order matches the factory: context, then listener setup, then repository. Each call asks
    // the providers again, so with unscoped providers a second injection can swap in new
    // instances.
    BasePresenter_MembersInjector.injectMContext(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetupListeners(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }
}
