/*
 * Builds a new scan presenter on each get: it constructs the presenter around the view, then fills
 * in the fields its base classes declare. Whether the application and repository are shared or new
 * depends on the providers passed in. The component wraps this factory so that it keeps only one
 * presenter.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ScanCodePresenter_Factory implements Factory<ScanCodePresenter> {
  public final Provider<ScanCodeContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public ScanCodePresenter_Factory(Provider<ScanCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ScanCodePresenter get() {
    // The setup step runs after the application is set and before the repository is injected, so
    // the repository field is not yet set while setup runs.
    ScanCodePresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    return instance;
  }

  public static ScanCodePresenter_Factory create(Provider<ScanCodeContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider) {
    return new ScanCodePresenter_Factory(viewProvider, applicationProvider, repositoryProvider);
  }

  /**
   * newInstance does no field injection, so a presenter made only this way has neither the
   * application nor the repository set.
   */
  public static ScanCodePresenter newInstance(ScanCodeContract.View rootView) {
    return new ScanCodePresenter(rootView);
  }
}
