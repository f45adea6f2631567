/*
 * Fills the injected members of an existing QAListPresenter. injectMembers sets the application,
 * runs setup, then sets the dynamic repository and the QA repository, reading each provider at
 * call time. The static injectQARepository writes mQARepository directly, and
 * QAListPresenter_Factory also calls it, so both paths set the field the same way. The view is not
 * touched here; only the constructor receives it.
 */
package com.ellevan.abcplus.modules.qa.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QAListPresenter_MembersInjector implements MembersInjector<QAListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<QARepository> qaRepositoryProvider;

  public QAListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<QARepository> qaRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.qaRepositoryProvider = qaRepositoryProvider;
  }

  public static MembersInjector<QAListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<QARepository> qaRepositoryProvider) {
    return new QAListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, qaRepositoryProvider);
  }

  @Override
  public void injectMembers(QAListPresenter instance) {
    // Same order as QAListPresenter_Factory.get, so a presenter sees its members set in one
    // sequence whichever path builds it.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectQARepository(instance, qaRepositoryProvider.get());
  }

  /**
   * Direct field write: mQARepository must be non-private, and a null argument would be stored as
   * given.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.list.QAListPresenter.mQARepository")
  public static void injectQARepository(QAListPresenter instance, QARepository mQARepository) {
    instance.mQARepository = mQARepository;
  }
}
