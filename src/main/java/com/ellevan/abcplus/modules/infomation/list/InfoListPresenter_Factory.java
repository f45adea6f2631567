/*
 * Builds a fully wired InfoListPresenter. The view goes into the constructor, and the remaining
 * dependencies are written into fields afterwards, starting with base-class members: the
 * Application, the setup call, the base dynamic repository, then the info repository and the
 * advert DAO. This repeats the sequence in InfoListPresenter_MembersInjector.injectMembers but
 * calls its static setters directly. Every get produces a new presenter; reuse is added by the
 * component's DoubleCheck wrapper.
 */
package com.ellevan.abcplus.modules.infomation.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.InfoRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class InfoListPresenter_Factory implements Factory<InfoListPresenter> {
  public final Provider<InfoListContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<InfoRepository> infoRepositoryProvider;

  public final Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider;



  public InfoListPresenter_Factory(
      Provider<InfoListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.infoRepositoryProvider = infoRepositoryProvider;
    this.allAdvertListBeanGreenDaoProvider = allAdvertListBeanGreenDaoProvider;
  }

  @Override
  public InfoListPresenter get() {
    // The view is fetched first because the constructor needs it. No other provider is touched
    // until the presenter exists.
    InfoListPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // injectSetup runs after the Application is assigned and before this factory assigns any
    // repository. Code it reaches can therefore rely on the Application field but not on the
    // repositories set below.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The presenter's own fields come last, after every inherited member is in place.
    InfoListPresenter_MembersInjector.injectInfoRepository(instance, infoRepositoryProvider.get());
    InfoListPresenter_MembersInjector.injectAllAdvertListBeanGreenDao(instance, allAdvertListBeanGreenDaoProvider.get());
    return instance;
  }

  /**
   * Stores the providers without calling them; nothing is built until get.
   */
  public static InfoListPresenter_Factory create(Provider<InfoListContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<InfoRepository> infoRepositoryProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider) {
    return new InfoListPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, infoRepositoryProvider, allAdvertListBeanGreenDaoProvider);
  }

  /**
   * The constructor takes only the view, which is why the other dependencies arrive as fields in
   * get.
   */
  public static InfoListPresenter newInstance(InfoListContract.View view) {
    return new InfoListPresenter(view);
  }
}
