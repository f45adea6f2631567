/*
 * Injects members into an existing detail presenter in this order: the Application, the setup
 * hook, the dynamic repository, and the activities repository. The static
 * injectActivitiesRepository is also called by the presenter factory, so both paths assign
 * mActivitiesRepository the same way.
 */
package com.ellevan.abcplus.modules.activities.detail;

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
public final class ActivitiesDetailPresenter_MembersInjector implements MembersInjector<ActivitiesDetailPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesDetailPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  public static MembersInjector<ActivitiesDetailPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesDetailPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider);
  }

  @Override
  public void injectMembers(ActivitiesDetailPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // This runs after the setup hook, so setup runs before mActivitiesRepository is assigned.
    injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
  }

  /**
   * The annotation names, by fully qualified path, the presenter field that this method writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.detail.ActivitiesDetailPresenter.mActivitiesRepository")
  public static void injectActivitiesRepository(ActivitiesDetailPresenter instance,
      ActivitiesRepository mActivitiesRepository) {
    // This is a direct field write, so the field must be reachable from this package, and a null
    // argument is stored without any check.
    instance.mActivitiesRepository = mActivitiesRepository;
  }
}
