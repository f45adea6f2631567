/*
 * Builds a new CreateActivitiesPresenter on each get call from five providers. The view goes to
 * the constructor; the application, the base dynamic repository, the upload repository and the
 * activities repository are then injected in that order. Nothing is cached here, so each get reads
 * every provider again. DaggerCreateActivitiesComponent does not hold this factory: it calls the
 * static newInstance directly and repeats the injection steps itself.
 */
package com.ellevan.abcplus.modules.activities.create;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateActivitiesPresenter_Factory implements Factory<CreateActivitiesPresenter> {
  public final Provider<CreateActivitiesContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public CreateActivitiesPresenter_Factory(Provider<CreateActivitiesContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  @Override
  public CreateActivitiesPresenter get() {
    // The presenter takes its view at construction, so the view is the only dependency not
    // injected afterwards.
    CreateActivitiesPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectMethods reads no provider and runs after the application field is set.
    BasePresenter_MembersInjector.injectMethods(instance);
    // Base-class members come first, BasePresenter's and then AppBasePresenter's, followed by this
    // class's two repository fields.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The upload and activities repositories go to separate fields, so their order does not affect
    // the result.
    CreateActivitiesPresenter_MembersInjector.injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
    CreateActivitiesPresenter_MembersInjector.injectMActivitiesRepository(instance, activitiesRepositoryProvider.get());
    return instance;
  }

  public static CreateActivitiesPresenter_Factory create(
      Provider<CreateActivitiesContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new CreateActivitiesPresenter_Factory(
        viewProvider,
        applicationProvider,
        baseDynamicRepositoryProvider,
        upLoadRepositoryProvider,
        activitiesRepositoryProvider);
  }

  /**
   * Only calls the constructor. A caller using this alone must still run the member injection
   * steps, as the component's injectPresenter does.
   */
  public static CreateActivitiesPresenter newInstance(CreateActivitiesContract.View view) {
    return new CreateActivitiesPresenter(view);
  }
}
