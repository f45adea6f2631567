/*
 * Builds LocationRecommentPresenter instances for Dagger. It constructs the presenter with the
 * view, then fills base-class members in a fixed order: context first, then listener setup, then
 * the repository. Each get makes a new presenter and asks all three providers for values again.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationRecommentPresenter_Factory implements Factory<LocationRecommentPresenter> {
  public final Provider<LocationRecommentContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public LocationRecommentPresenter_Factory(Provider<LocationRecommentContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LocationRecommentPresenter get() {
    // Construction comes first, so the presenter's constructor runs before mContext or the
    // repository is set.
    LocationRecommentPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectMContext(instance, applicationProvider.get());
    // This step takes no provider value and runs only once the context has been injected.
    BasePresenter_MembersInjector.injectSetupListeners(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static LocationRecommentPresenter_Factory create(
      Provider<LocationRecommentContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new LocationRecommentPresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * Constructs the presenter without injecting its members, so a caller using this directly has to
   * inject them itself, for example through the members injector.
   */
  public static LocationRecommentPresenter newInstance(LocationRecommentContract.View view) {
    return new LocationRecommentPresenter(view);
  }
}
