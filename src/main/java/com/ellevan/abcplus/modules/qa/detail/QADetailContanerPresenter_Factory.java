/*
 * Builds a new QADetailContanerPresenter on each get(). The view goes to the constructor; then the
 * application, a setup step, the dynamic repository, the DAO and the QA repository are set on the
 * instance in that order. The providers are only stored at construction and are read inside get(),
 * so each call pulls values from them at that moment. Base-class members are filled through the
 * BasePresenter and AppBasePresenter injectors, and the presenter's own fields through
 * QADetailContanerPresenter_MembersInjector.
 */
package com.ellevan.abcplus.modules.qa.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QADetailContanerPresenter_Factory implements Factory<QADetailContanerPresenter> {
  public final Provider<QADetailContanerContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public final Provider<QARepository> qaRepositoryProvider;

  public QADetailContanerPresenter_Factory(Provider<QADetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<QARepository> qaRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
    this.qaRepositoryProvider = qaRepositoryProvider;
  }

  @Override
  public QADetailContanerPresenter get() {
    // The view is fetched first because the constructor needs it.
    QADetailContanerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup takes no value and runs right after the application is set and before the
    // repositories. This matches the order in
    // QADetailContanerPresenter_MembersInjector.injectMembers.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    QADetailContanerPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    QADetailContanerPresenter_MembersInjector.injectQARepository(instance, qaRepositoryProvider.get());
    return instance;
  }

  /**
   * Only wraps the constructor; no provider is read here.
   */
  public static QADetailContanerPresenter_Factory create(
      Provider<QADetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<QARepository> qaRepositoryProvider) {
    return new QADetailContanerPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, dynamicDetailBeanGreenDaoProvider, qaRepositoryProvider);
  }

  /**
   * Supplies just the view. A caller using this directly must inject the other members afterwards,
   * as get() does.
   */
  public static QADetailContanerPresenter newInstance(QADetailContanerContract.View rootView) {
    return new QADetailContanerPresenter(rootView);
  }
}
