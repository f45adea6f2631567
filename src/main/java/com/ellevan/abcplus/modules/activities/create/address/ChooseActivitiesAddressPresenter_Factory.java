/*
 * Builds a fully populated address-screen presenter from providers. get constructs the presenter
 * around the view and then runs base-class member injection. The Application and the setup hook go
 * through BasePresenter_MembersInjector before AppBasePresenter_MembersInjector sets the
 * repository, which is the same sequence the members injector and the component use.
 */
package com.ellevan.abcplus.modules.activities.create.address;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ChooseActivitiesAddressPresenter_Factory implements Factory<ChooseActivitiesAddressPresenter> {
  public final Provider<ChooseActivitiesAddressContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public ChooseActivitiesAddressPresenter_Factory(
      Provider<ChooseActivitiesAddressContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public ChooseActivitiesAddressPresenter get() {
    // Each get call pulls a value from every provider, so whether the view and the repository are
    // shared depends on how those providers were built.
    ChooseActivitiesAddressPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  public static ChooseActivitiesAddressPresenter_Factory create(
      Provider<ChooseActivitiesAddressContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new ChooseActivitiesAddressPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Only the view goes through the constructor, and every other member arrives by injection
   * afterwards, so none of them is set while the constructor runs.
   */
  public static ChooseActivitiesAddressPresenter newInstance(
      ChooseActivitiesAddressContract.View rootView) {
    return new ChooseActivitiesAddressPresenter(rootView);
  }
}
