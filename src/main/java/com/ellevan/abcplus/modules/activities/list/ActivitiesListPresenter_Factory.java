/*
 * Builds a fully wired ActivitiesListPresenter for Dagger. get constructs the presenter with its
 * view through newInstance, then fills in fields declared at three levels (base presenter, app
 * base presenter and the list presenter itself) using the static injectors of each level, and
 * returns the finished instance.
 */
package com.ellevan.abcplus.modules.activities.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActivitiesListPresenter_Factory implements Factory<ActivitiesListPresenter> {
  public final Provider<ActivitiesListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesListPresenter_Factory(Provider<ActivitiesListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  @Override
  public ActivitiesListPresenter get() {
    // Only the view goes through the constructor; everything else is set afterwards, so these
    // fields are still null while the constructor runs.
    ActivitiesListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is set and before the repositories are assigned, so
    // any setup it performs can see the Application but not the two repositories.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ActivitiesListPresenter_MembersInjector.injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
    return instance;
  }

  public static ActivitiesListPresenter_Factory create(
      Provider<ActivitiesListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider);
  }

  /**
   * Static so it can build a bare presenter with no providers; the result has none of the field
   * injections that get performs.
   */
  public static ActivitiesListPresenter newInstance(ActivitiesListContract.View view) {
    return new ActivitiesListPresenter(view);
  }
}
