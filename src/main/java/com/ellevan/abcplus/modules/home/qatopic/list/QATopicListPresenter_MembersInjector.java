/*
 * Fills the injectable members of a QATopicListPresenter from three providers: the application,
 * the dynamic repository and the local topic-list DAO. A component builds it through create and
 * then calls injectMembers on each presenter. That method runs the base presenter's application
 * and method injection first, then the app-level repository injection, and last sets the
 * presenter's own beanDao field. Each provider's get is called once per injectMembers call.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QATopicListPresenter_MembersInjector implements MembersInjector<QATopicListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> repositoryProvider;

  public final Provider<QATopicListBeanGreenDaoImpl> greenDaoProvider;

  public QATopicListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> greenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.greenDaoProvider = greenDaoProvider;
  }

  public static MembersInjector<QATopicListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> repositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> greenDaoProvider) {
    return new QATopicListPresenter_MembersInjector(applicationProvider, repositoryProvider, greenDaoProvider);
  }

  @Override
  public void injectMembers(QATopicListPresenter instance) {
    // The base-class members go in before the subclass's own field, so beanDao is the last one
    // set.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, repositoryProvider.get());
    injectGreenDao(instance, greenDaoProvider.get());
  }

  /**
   * Assigns the field directly, so beanDao must not be private; the annotation records its full
   * name.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.qatopic.list.QATopicListPresenter.beanDao")
  public static void injectGreenDao(QATopicListPresenter instance,
      QATopicListBeanGreenDaoImpl greenDao) {
    instance.beanDao = greenDao;
  }
}
