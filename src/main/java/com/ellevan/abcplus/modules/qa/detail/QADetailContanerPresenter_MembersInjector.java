/*
 * Fills the injected members of an existing QADetailContanerPresenter. injectMembers sets the
 * application, runs the setup step, then sets the dynamic repository, the DAO and the QA
 * repository, pulling each from its provider at call time. The two static methods write straight
 * into mDynamicDetailBeanGreenDao and mQARepository, and QADetailContanerPresenter_Factory calls
 * them too, so both paths set those fields the same way. The view is never set here; only the
 * presenter's constructor receives it.
 */
package com.ellevan.abcplus.modules.qa.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.QARepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QADetailContanerPresenter_MembersInjector implements MembersInjector<QADetailContanerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public final Provider<QARepository> qaRepositoryProvider;

  public QADetailContanerPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<QARepository> qaRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
    this.qaRepositoryProvider = qaRepositoryProvider;
  }

  public static MembersInjector<QADetailContanerPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider,
      Provider<QARepository> qaRepositoryProvider) {
    return new QADetailContanerPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, dynamicDetailBeanGreenDaoProvider, qaRepositoryProvider);
  }

  @Override
  public void injectMembers(QADetailContanerPresenter instance) {
    // Same order as QADetailContanerPresenter_Factory.get: the application first, then setup, then
    // the repositories and DAO.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    injectQARepository(instance, qaRepositoryProvider.get());
  }

  /**
   * The annotation names the field being written. Because the assignment is direct, the field must
   * stay non-private for this same-package class to reach it.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.detail.QADetailContanerPresenter.mDynamicDetailBeanGreenDao")
  public static void injectDynamicDetailBeanGreenDao(QADetailContanerPresenter instance,
      DynamicDetailBeanGreenDaoImpl mDynamicDetailBeanGreenDao) {
    // No null check happens here, so whatever value is passed in replaces the current field value.
    instance.mDynamicDetailBeanGreenDao = mDynamicDetailBeanGreenDao;
  }

  /**
   * Writes mQARepository directly, in the same way as the DAO setter above.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.qa.detail.QADetailContanerPresenter.mQARepository")
  public static void injectQARepository(QADetailContanerPresenter instance,
      QARepository mQARepository) {
    instance.mQARepository = mQARepository;
  }
}
