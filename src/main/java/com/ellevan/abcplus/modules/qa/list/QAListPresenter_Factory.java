/*
 * Builds a new QAListPresenter on each get(). The view goes to the constructor; then the
 * application, the setup step, the dynamic repository and the QA repository are set in that order.
 * Providers are read only inside get(), never at construction. Base-class members go through the
 * BasePresenter and AppBasePresenter injectors, and mQARepository through
 * QAListPresenter_MembersInjector.
 */
package com.ellevan.abcplus.modules.qa.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QAListPresenter_Factory implements Factory<QAListPresenter> {
  public final Provider<QAListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<QARepository> qaRepositoryProvider;

  public QAListPresenter_Factory(Provider<QAListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<QARepository> qaRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.qaRepositoryProvider = qaRepositoryProvider;
  }

  @Override
  public QAListPresenter get() {
    // The view is fetched first because the constructor needs it.
    QAListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Setup runs after the application is set and before the repositories, which matches
    // QAListPresenter_MembersInjector.injectMembers.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    QAListPresenter_MembersInjector.injectQARepository(instance, qaRepositoryProvider.get());
    return instance;
  }

  public static QAListPresenter_Factory create(Provider<QAListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<QARepository> qaRepositoryProvider) {
    return new QAListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, qaRepositoryProvider);
  }

  /**
   * Sets only the view. The remaining members are filled by get() or by
   * QAListPresenter_MembersInjector.
   */
  public static QAListPresenter newInstance(QAListContract.View rootView) {
    return new QAListPresenter(rootView);
  }
}
