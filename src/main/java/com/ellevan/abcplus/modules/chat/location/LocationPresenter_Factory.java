/*
 * Creates a fully injected LocationPresenter on each get. The view provider feeds the constructor,
 * and then the Application, the method injection and the repository are applied. newInstance only
 * constructs the presenter and leaves its members unset.
 */
package com.ellevan.abcplus.modules.chat.location;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationPresenter_Factory implements Factory<LocationPresenter> {
  public final Provider<LocationContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public LocationPresenter_Factory(Provider<LocationContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LocationPresenter get() {
    // Every provider is queried on each call, so whether objects are shared across presenters
    // depends on those providers.
    LocationPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the Application is set but before the repository, matching the order of the
    // presenter's class chain.
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static LocationPresenter_Factory create(Provider<LocationContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new LocationPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Used by the component, which applies the member injection itself.
   */
  public static LocationPresenter newInstance(LocationContract.View view) {
    return new LocationPresenter(view);
  }
}
