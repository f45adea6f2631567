/*
 * Applies member injection to an address-screen presenter that already exists, without
 * constructing it. injectMembers sets the Application, calls the setup hook, then sets the dynamic
 * repository, following the same steps and order as the presenter factory's get.
 */
package com.ellevan.abcplus.modules.activities.create.address;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class ChooseActivitiesAddressPresenter_MembersInjector implements MembersInjector<ChooseActivitiesAddressPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public ChooseActivitiesAddressPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  public static MembersInjector<ChooseActivitiesAddressPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new ChooseActivitiesAddressPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Providers are read at call time, so injecting the same instance twice pulls the values again
   * and runs the setup hook a second time.
   */
  @Override
  public void injectMembers(ChooseActivitiesAddressPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
  }
}
