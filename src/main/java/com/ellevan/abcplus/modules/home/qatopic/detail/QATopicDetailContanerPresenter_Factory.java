/*
 * Constructs a QATopicDetailContanerPresenter from five providers. The view goes into the
 * constructor, and then application, setup, repository and the two green DAOs are injected in that
 * order. Each get() builds a new presenter and pulls each provider once.
 * DaggerQATopicDetailConaterComponent is the caller that passes its provider chain into create.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QATopicDetailContanerPresenter_Factory implements Factory<QATopicDetailContanerPresenter> {
  /**
   * Supplies the only constructor argument; the other four providers feed member injection only.
   */
  public final Provider<QATopicDetailContanerContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<QATopicListBeanGreenDaoImpl> listDaoProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider;

  public QATopicDetailContanerPresenter_Factory(
      Provider<QATopicDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> listDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.listDaoProvider = listDaoProvider;
    this.detailDaoProvider = detailDaoProvider;
  }

  @Override
  public QATopicDetailContanerPresenter get() {
    // Everything except the view arrives after construction, so the constructor cannot use the
    // application, the repository or the DAOs.
    QATopicDetailContanerPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // method injection on the presenter, no dependency passed
    BasePresenter_MembersInjector.injectSetup(instance);
    // The base injectors run before the two DAO assignments, so the application and repository are
    // already present when the DAOs are set.
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    // The DAO setters come from the members injector, so the field assignment is written once and
    // shared by construction and later re-injection.
    QATopicDetailContanerPresenter_MembersInjector.injectQATopicListBeanGreenDaoImpl(instance, listDaoProvider.get());
    QATopicDetailContanerPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, detailDaoProvider.get());
    return instance;
  }

  public static QATopicDetailContanerPresenter_Factory create(
      Provider<QATopicDetailContanerContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> listDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider) {
    return new QATopicDetailContanerPresenter_Factory(viewProvider, applicationProvider, repositoryProvider, listDaoProvider, detailDaoProvider);
  }

  /**
   * Bare construction, with no member injection at all.
   */
  public static QATopicDetailContanerPresenter newInstance(QATopicDetailContanerContract.View view) {
    return new QATopicDetailContanerPresenter(view);
  }
}
