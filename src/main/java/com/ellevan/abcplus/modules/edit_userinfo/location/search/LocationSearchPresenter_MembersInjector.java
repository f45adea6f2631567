/*
 * Fills the injectable members of an already constructed LocationSearchPresenter: the application,
 * then the setup hook, then the dynamic repository, taking a value from each provider on every
 * call. It uses the same order as the presenter factory and the component, but never constructs
 * the presenter or supplies its view.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class LocationSearchPresenter_MembersInjector implements MembersInjector<LocationSearchPresenter> {
  public final Provider<Application> mApplicationProvider;

  public final Provider<BaseDynamicRepository> mRepositoryProvider;

  public LocationSearchPresenter_MembersInjector(Provider<Application> mApplicationProvider,
      Provider<BaseDynamicRepository> mRepositoryProvider) {
    this.mApplicationProvider = mApplicationProvider;
    this.mRepositoryProvider = mRepositoryProvider;
  }

  @Override
  public void injectMembers(LocationSearchPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, mApplicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mRepositoryProvider.get());
  }

  /**
   * create only stores the providers; neither provider is read until injectMembers runs.
   */
  public static MembersInjector<LocationSearchPresenter> create(
      Provider<Application> mApplicationProvider,
      Provider<BaseDynamicRepository> mRepositoryProvider) {
    return new LocationSearchPresenter_MembersInjector(mApplicationProvider,
        mRepositoryProvider);
  }
}
