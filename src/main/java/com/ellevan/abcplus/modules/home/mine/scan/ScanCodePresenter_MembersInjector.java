/*
 * Fills in the application and repository fields of a scan presenter that already exists. It
 * follows the same steps and order as the presenter factory but never calls the constructor.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;

import javax.inject.Provider;

@DaggerGenerated
public final class ScanCodePresenter_MembersInjector implements MembersInjector<ScanCodePresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public ScanCodePresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(ScanCodePresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs between the two injections, so at that point the application is set and the
    // repository is not.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
  }

  public static MembersInjector<ScanCodePresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    // Each injectMembers call asks both providers again, so whether the values are shared or new
    // depends on those providers.
    return new ScanCodePresenter_MembersInjector(applicationProvider, repositoryProvider);
  }
}
