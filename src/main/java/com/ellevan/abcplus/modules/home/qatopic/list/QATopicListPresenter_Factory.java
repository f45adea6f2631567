/*
 * Dagger-generated factory that builds the presenter and fills its members in a fixed order. The
 * constructor and create only store providers, and nothing is resolved until get is called. get
 * constructs the presenter with the view, then injects the application context, runs the base
 * presenter's setup, sets the dynamic repository and finally sets the topic DAO, taking each value
 * from its provider at that moment.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QATopicListPresenter_Factory implements Factory<QATopicListPresenter> {
  public final Provider<QATopicListContract.View> rootViewProvider;

  public final Provider<Application> mContextProvider;

  public final Provider<BaseDynamicRepository> mRepositoryProvider;

  public final Provider<QATopicListBeanGreenDaoImpl> beanDaoProvider;

  public QATopicListPresenter_Factory(Provider<QATopicListContract.View> rootViewProvider,
      Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mRepositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> beanDaoProvider) {
    this.rootViewProvider = rootViewProvider;
    this.mContextProvider = mContextProvider;
    this.mRepositoryProvider = mRepositoryProvider;
    this.beanDaoProvider = beanDaoProvider;
  }

  @Override
  public QATopicListPresenter get() {
    // Constructor injection comes first because the member injectors below need an existing
    // instance.
    QATopicListPresenter instance = newQATopicListPresenter(rootViewProvider.get());
    BasePresenter_MembersInjector.injectMContext(instance, mContextProvider.get());
    // injectSetup takes no provided value; it runs between the context and the repository
    // injections.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mRepositoryProvider.get());
    QATopicListPresenter_MembersInjector.injectGreenDao(instance, beanDaoProvider.get());
    return instance;
  }

  public static QATopicListPresenter_Factory create(
      Provider<QATopicListContract.View> rootViewProvider,
      Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mRepositoryProvider,
      Provider<QATopicListBeanGreenDaoImpl> beanDaoProvider) {
    return new QATopicListPresenter_Factory(rootViewProvider, mContextProvider, mRepositoryProvider, beanDaoProvider);
  }

  public static QATopicListPresenter newQATopicListPresenter(QATopicListContract.View rootView) {
    return new QATopicListPresenter(rootView);
  }
}
