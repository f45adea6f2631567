/*
 * Injects the members of an existing QATopicDetailContanerPresenter in this order: application,
 * the setup call, repository, then the list and detail DAOs. The two static inject methods write
 * the presenter's DAO fields directly, and QATopicDetailContanerPresenter_Factory shares them, so
 * both paths assign the fields the same way. Providers are queried on every injectMembers call, so
 * re-injecting an instance replaces all four values.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QATopicDetailContanerPresenter_MembersInjector implements MembersInjector<QATopicDetailContanerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<QATopicListBeanGreenDaoImpl> listDaoProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider;

  public QATopicDetailContanerPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> listDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.listDaoProvider = listDaoProvider;
    this.detailDaoProvider = detailDaoProvider;
  }

  /**
   * Takes no view provider: the view travels only through the presenter's constructor, and this
   * class never constructs a presenter.
   */
  public static MembersInjector<QATopicDetailContanerPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> listDaoProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> detailDaoProvider) {
    return new QATopicDetailContanerPresenter_MembersInjector(applicationProvider, repositoryProvider, listDaoProvider, detailDaoProvider);
  }

  @Override
  public void injectMembers(QATopicDetailContanerPresenter instance) {
    // Application comes before setup and setup before the repository; the DAOs come last, so setup
    // runs before either DAO field is assigned.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // method injection on the presenter, no dependency passed
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    injectQATopicListBeanGreenDaoImpl(instance, listDaoProvider.get());
    injectDynamicDetailBeanGreenDao(instance, detailDaoProvider.get());
  }

  /**
   * Writes qaTopicListBeanGreenDao directly, so the field must be reachable from this package; the
   * value passed is not checked.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailContanerPresenter.mQATopicListBeanGreenDao")
  public static void injectQATopicListBeanGreenDaoImpl(QATopicDetailContanerPresenter instance,
      QATopicListBeanGreenDaoImpl qaTopicListBeanGreenDao) {
    instance.qaTopicListBeanGreenDao = qaTopicListBeanGreenDao;
  }

  /**
   * The same direct write for dynamicDetailBeanGreenDao; calling it again simply overwrites the
   * previous DAO.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.qatopic.detail.QATopicDetailContanerPresenter.mDynamicDetailBeanGreenDao")
  public static void injectDynamicDetailBeanGreenDao(QATopicDetailContanerPresenter instance,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao) {
    instance.dynamicDetailBeanGreenDao = dynamicDetailBeanGreenDao;
  }
}
