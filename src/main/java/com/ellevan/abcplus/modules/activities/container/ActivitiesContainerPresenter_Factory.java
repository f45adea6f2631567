/*
 * Builds a new ActivitiesContainerPresenter on each get call. The view goes to the constructor;
 * the application, the base dynamic repository and the activities repository are then set through
 * the members injectors. The four providers are kept as given and read only when get runs, so each
 * call pulls fresh values from them. The static newInstance lets a caller construct the presenter
 * without a factory, but it leaves the members unset.
 */
package com.ellevan.abcplus.modules.activities.container;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActivitiesContainerPresenter_Factory implements Factory<ActivitiesContainerPresenter> {
  public final Provider<ActivitiesMainContract.ContainerView> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesContainerPresenter_Factory(
      Provider<ActivitiesMainContract.ContainerView> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  @Override
  public ActivitiesContainerPresenter get() {
    // The view is the only constructor argument, so it must be obtained first; the field and
    // method injection below needs an existing instance to write into.
    ActivitiesContainerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods takes only the instance and reads no provider; it runs after the application
    // is set.
    BasePresenter_MembersInjector.injectMethods(instance);
    // Base-class members are injected first, BasePresenter and then AppBasePresenter, before the
    // presenter's own repository field on the next line.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ActivitiesContainerPresenter_MembersInjector.injectMActivitiesRepository(instance, activitiesRepositoryProvider.get());
    return instance;
  }

  public static ActivitiesContainerPresenter_Factory create(
      Provider<ActivitiesMainContract.ContainerView> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesContainerPresenter_Factory(
        viewProvider,
        applicationProvider,
        baseDynamicRepositoryProvider,
        activitiesRepositoryProvider);
  }

  public static ActivitiesContainerPresenter newInstance(
      ActivitiesMainContract.ContainerView view) {
    return new ActivitiesContainerPresenter(view);
  }
}
