/*
 * Injects fields and methods into an ActivitiesContainerPresenter that has already been
 * constructed, in the same order the factory uses. injectMembers reads each provider once per
 * call. ActivitiesContainerPresenter_Factory also calls the static injectMActivitiesRepository, so
 * both paths write that field the same way.
 */
package com.ellevan.abcplus.modules.activities.container;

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
public final class ActivitiesContainerPresenter_MembersInjector implements MembersInjector<ActivitiesContainerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesContainerPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  public static MembersInjector<ActivitiesContainerPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesContainerPresenter_MembersInjector(
        applicationProvider,
        baseDynamicRepositoryProvider,
        activitiesRepositoryProvider);
  }

  /**
   * No view is supplied here because the instance already exists. The order runs from the base
   * class down: application, injected methods, base dynamic repository, then the activities
   * repository.
   */
  @Override
  public void injectMembers(ActivitiesContainerPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMActivitiesRepository(instance, activitiesRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so mActivitiesRepository must be visible from this package. The
   * annotation names that field by its fully qualified name.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.container.ActivitiesContainerPresenter.mActivitiesRepository")
  public static void injectMActivitiesRepository(ActivitiesContainerPresenter instance,
      ActivitiesRepository mActivitiesRepository) {
    instance.mActivitiesRepository = mActivitiesRepository;
  }
}
