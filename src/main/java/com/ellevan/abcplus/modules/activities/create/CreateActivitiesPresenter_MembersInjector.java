/*
 * Performs field and method injection on an existing CreateActivitiesPresenter. It covers the
 * presenter's own upload and activities repository fields and those inherited from BasePresenter
 * and AppBasePresenter. injectMembers pulls one value from each provider per call and delegates to
 * the static per-field setters. The factory and the component call those same setters, so all
 * three paths assign the fields identically. The view is absent here because it is a constructor
 * argument.
 */
package com.ellevan.abcplus.modules.activities.create;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class CreateActivitiesPresenter_MembersInjector implements MembersInjector<CreateActivitiesPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public CreateActivitiesPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  public static MembersInjector<CreateActivitiesPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new CreateActivitiesPresenter_MembersInjector(
        applicationProvider,
        baseDynamicRepositoryProvider,
        upLoadRepositoryProvider,
        activitiesRepositoryProvider);
  }

  /**
   * The order runs from the base class down: application, injected methods, base dynamic
   * repository, upload repository, then activities repository. No null check is made here on the
   * provider values.
   */
  @Override
  public void injectMembers(CreateActivitiesPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectMUpLoadRepository(instance, upLoadRepositoryProvider.get());
    injectMActivitiesRepository(instance, activitiesRepositoryProvider.get());
  }

  /**
   * Assigns the field directly, so it must stay visible from this package. The annotation names
   * the target field by its fully qualified name.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.create.CreateActivitiesPresenter.mActivitiesRepository")
  public static void injectMActivitiesRepository(CreateActivitiesPresenter instance,
      ActivitiesRepository mActivitiesRepository) {
    instance.mActivitiesRepository = mActivitiesRepository;
  }

  /**
   * Same direct assignment for the upload repository; calling it twice replaces the earlier value.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.activities.create.CreateActivitiesPresenter.mUpLoadRepository")
  public static void injectMUpLoadRepository(CreateActivitiesPresenter instance, UpLoadRepository mUpLoadRepository) {
    instance.mUpLoadRepository = mUpLoadRepository;
  }
}
