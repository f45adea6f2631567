/*
 * Builds a complete KownOrderMsgListPresenter each time get is called. It constructs the presenter
 * from the view, then sets its application, the AppBasePresenter repository, the
 * kownledgeRepository and the DynamicDetailBeanGreenDaoImpl. All five inputs are Providers
 * captured by create and are resolved only inside get.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class KownOrderMsgListPresenter_Factory implements Factory<KownOrderMsgListPresenter> {
  public final Provider<KownOrderMsgListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  public KownOrderMsgListPresenter_Factory(Provider<KownOrderMsgListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  @Override
  public KownOrderMsgListPresenter get() {
    // The view is the sole constructor argument; every other dependency is set after construction,
    // so the constructor cannot rely on them.
    KownOrderMsgListPresenter instance = newInstance(viewProvider.get());
    // Base members come first: the application is set, then injectMethods runs with it already in
    // place, then the AppBasePresenter repository.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    // The presenter's own fields follow, and both are written through the static methods of
    // KownOrderMsgListPresenter_MembersInjector rather than an instance of that class.
    KownOrderMsgListPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    KownOrderMsgListPresenter_MembersInjector.injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
    return instance;
  }

  /**
   * Static entry point used by the component's initialize. It only stores the five providers, so
   * they need to be usable only by the first get.
   */
  public static KownOrderMsgListPresenter_Factory create(
      Provider<KownOrderMsgListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new KownOrderMsgListPresenter_Factory(viewProvider, applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  /**
   * Plain constructor call; its result has none of the fields that get injects afterwards.
   */
  public static KownOrderMsgListPresenter newInstance(KownOrderMsgListContract.View view) {
    return new KownOrderMsgListPresenter(view);
  }
}
