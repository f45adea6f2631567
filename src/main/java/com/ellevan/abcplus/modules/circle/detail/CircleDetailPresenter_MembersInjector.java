/*
 * Fills in the members of an already built CircleDetailPresenter. It runs the same three steps, in
 * the same order, as CircleDetailPresenter_Factory.get after construction: set the application,
 * invoke setup, set the base dynamic repository. Both providers are read again on every
 * injectMembers call.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class CircleDetailPresenter_MembersInjector implements MembersInjector<CircleDetailPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public CircleDetailPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
  }

  public static MembersInjector<CircleDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider) {
    return new CircleDetailPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider);
  }

  @Override
  public void injectMembers(CircleDetailPresenter instance) {
    // Keep this order. Setup sees the application but not yet the dynamic repository, the same as
    // in the factory.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
  }
}
