/*
 * Builds a KownledgeListPresenter in full: get() constructs it with the view, then fills in the
 * members declared by its base classes and then its own. Every get() makes a new presenter and
 * calls each of the five providers once. Any sharing comes from the caller, as with the
 * component's DoubleCheck wrapper.
 */
package com.ellevan.abcplus.modules.kownledge.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeListPresenter_Factory implements Factory<KownledgeListPresenter> {
  public final Provider<KownledgeListContract.View> view;

  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<KownledgeRepository> kownledgeRepository;

  public final Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public KownledgeListPresenter_Factory(
      Provider<KownledgeListContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao) {
    this.view = view;
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.kownledgeRepository = kownledgeRepository;
    this.searchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
  }

  @Override
  public KownledgeListPresenter get() {
    // Base class members are set first: the application, then the setup method, then the base
    // repository, then this presenter's own repository and DAO. So setup runs while those three
    // are still unset.
    KownledgeListPresenter instance = newInstance(view.get());
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    KownledgeListPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepository.get());
    KownledgeListPresenter_MembersInjector.injectSearchHistoryBeanGreenDao(instance, searchHistoryBeanGreenDao.get());
    return instance;
  }

  public static KownledgeListPresenter_Factory create(
      Provider<KownledgeListContract.View> view,
      Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao) {
    return new KownledgeListPresenter_Factory(view, application, baseDynamicRepository, kownledgeRepository, searchHistoryBeanGreenDao);
  }

  /**
   * Only the view goes through the constructor, and everything else is assigned afterwards, so the
   * constructor cannot use any injected member.
   */
  public static KownledgeListPresenter newInstance(KownledgeListContract.View view) {
    return new KownledgeListPresenter(view);
  }
}
