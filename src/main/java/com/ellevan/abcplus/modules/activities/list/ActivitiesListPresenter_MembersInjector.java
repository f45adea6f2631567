/*
 * Fills the injectable fields of an already built ActivitiesListPresenter, walking its class chain
 * from the base presenter down. injectMembers reads one value from each provider and writes it
 * through the static injectors, in the same order used by ActivitiesListPresenter_Factory.get; the
 * static injectActivitiesRepository is also what that factory calls for the last field.
 */
package com.ellevan.abcplus.modules.activities.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ActivitiesListPresenter_MembersInjector implements MembersInjector<ActivitiesListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  public static MembersInjector<ActivitiesListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider);
  }

  @Override
  public void injectMembers(ActivitiesListPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup is triggered between setting the Application and setting the repositories, matching
    // the factory, so both paths leave the presenter in the same state at each step.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.list.ActivitiesListPresenter.mActivitiesRepository")
  public static void injectActivitiesRepository(ActivitiesListPresenter instance,
      ActivitiesRepository activitiesRepository) {
    // This is a direct field write with no null check, so whatever the provider returned is stored
    // as is.
    instance.mActivitiesRepository = activitiesRepository;
  }
}
