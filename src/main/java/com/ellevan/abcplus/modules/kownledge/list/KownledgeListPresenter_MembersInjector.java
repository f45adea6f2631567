/*
 * Injects members into a KownledgeListPresenter that already exists, using the same steps and
 * order as the factory's get() but without constructing it. The two static setters are shared: the
 * factory calls them directly with values it fetched itself, while injectMembers reads its own
 * four providers.
 */
package com.ellevan.abcplus.modules.kownledge.list;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeListPresenter_MembersInjector implements MembersInjector<KownledgeListPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<KownledgeRepository> kownledgeRepository;

  public final Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao;

  public KownledgeListPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.kownledgeRepository = kownledgeRepository;
    this.searchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
  }

  public static MembersInjector<KownledgeListPresenter> create(
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository,
      Provider<SearchHistoryBeanGreenDaoImpl> searchHistoryBeanGreenDao) {
    return new KownledgeListPresenter_MembersInjector(application, baseDynamicRepository, kownledgeRepository, searchHistoryBeanGreenDao);
  }

  @Override
  public void injectMembers(KownledgeListPresenter instance) {
    // Same order as the factory: application, setup, base repository, then this class's two
    // fields. Moving setup later would change which fields it finds already filled in.
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectKownledgeRepository(instance, kownledgeRepository.get());
    injectSearchHistoryBeanGreenDao(instance, searchHistoryBeanGreenDao.get());
  }

  /**
   * Writes the presenter's field directly, so that field cannot be private.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.list.KownledgeListPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(KownledgeListPresenter instance,
      KownledgeRepository kownledgeRepository) {
    instance.kownledgeRepository = kownledgeRepository;
  }

  /**
   * Assigns the DAO to the presenter's mSearchHistoryBeanGreenDao field. Nothing here checks the value, so a
   * null is stored as given.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.list.KownledgeListPresenter.mSearchHistoryBeanGreenDao")
  public static void injectSearchHistoryBeanGreenDao(KownledgeListPresenter instance,
      SearchHistoryBeanGreenDaoImpl searchHistoryBeanGreenDao) {
    instance.mSearchHistoryBeanGreenDao = searchHistoryBeanGreenDao;
  }
}
