/*
 * Produces a detail-screen presenter from four providers: the view feeds the constructor and the
 * rest are injected afterwards. Beyond the base steps shared with the other presenters, it sets
 * the activities repository field through ActivitiesDetailPresenter_MembersInjector. The detail
 * component wraps this factory in DoubleCheck, so this get runs behind that wrapper.
 */
package com.ellevan.abcplus.modules.activities.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ActivitiesDetailPresenter_Factory implements Factory<ActivitiesDetailPresenter> {
  public final Provider<ActivitiesDetailContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public ActivitiesDetailPresenter_Factory(Provider<ActivitiesDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  @Override
  public ActivitiesDetailPresenter get() {
    // Base-class injection runs first (Application, then the setup hook, then the dynamic
    // repository), and the subclass field is set last. The setup hook therefore runs after the
    // Application is set but before either repository is assigned.
    ActivitiesDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    ActivitiesDetailPresenter_MembersInjector.injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
    return instance;
  }

  public static ActivitiesDetailPresenter_Factory create(
      Provider<ActivitiesDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new ActivitiesDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, activitiesRepositoryProvider);
  }

  /**
   * Takes only the view, so the activities repository stays unset until injection and cannot be
   * used in the constructor.
   */
  public static ActivitiesDetailPresenter newInstance(ActivitiesDetailContract.View rootView) {
    return new ActivitiesDetailPresenter(rootView);
  }
}
