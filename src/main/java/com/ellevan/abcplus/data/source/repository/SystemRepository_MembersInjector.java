/*
 * Assigns the three local data-access dependencies of an already constructed SystemRepository.
 * injectMembers() reads one value from each stored provider and hands it to the matching static
 * setter. SystemRepository_Factory calls those static setters directly instead of going through an
 * injector instance, so both paths fill the same fields. Each setter writes a SystemRepository
 * field directly from this class, so those fields must stay visible within this package.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RealAdvertListBeanGreenDaoImpl;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class SystemRepository_MembersInjector implements MembersInjector<SystemRepository> {
  public final Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider;

  public final Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider;

  public final Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider;

  public SystemRepository_MembersInjector(
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider,
      Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider) {
    this.allAdvertListBeanGreenDaoProvider = allAdvertListBeanGreenDaoProvider;
    this.realAdvertListBeanGreenDaoProvider = realAdvertListBeanGreenDaoProvider;
    this.feedTypeGreenDaoProvider = feedTypeGreenDaoProvider;
  }

  public static MembersInjector<SystemRepository> create(
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider,
      Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider) {
    return new SystemRepository_MembersInjector(allAdvertListBeanGreenDaoProvider, realAdvertListBeanGreenDaoProvider, feedTypeGreenDaoProvider);
  }

  @Override
  public void injectMembers(SystemRepository instance) {
    // Providers are read in this fixed order on every call; if one provider throws, the remaining
    // fields are left unset.
    injectAllAdvertListBeanGreenDao(instance, allAdvertListBeanGreenDaoProvider.get());
    injectRealAdvertListBeanGreenDao(instance, realAdvertListBeanGreenDaoProvider.get());
    injectFeedTypeGreenDao(instance, feedTypeGreenDaoProvider.get());
  }

  /**
   * Each setter assigns its argument with no check, so a null from a provider is stored as null
   * and only fails when SystemRepository later uses the field.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.SystemRepository.mAllAdvertLIstBeanGreendo")
  public static void injectAllAdvertListBeanGreenDao(SystemRepository instance,
      AllAdvertListBeanGreenDaoImpl allAdvertLIstBeanGreendo) {
    instance.allAdvertListBeanGreenDao = allAdvertLIstBeanGreendo;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.SystemRepository.mRealAdvertListBeanGreenDao")
  public static void injectRealAdvertListBeanGreenDao(SystemRepository instance,
      RealAdvertListBeanGreenDaoImpl realAdvertListBeanGreenDao) {
    instance.realAdvertListBeanGreenDao = realAdvertListBeanGreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.SystemRepository.mFeedTypeGreenDao")
  public static void injectFeedTypeGreenDao(SystemRepository instance,
      FeedTypeGreenDaoImpl feedTypeGreenDao) {
    instance.feedTypeGreenDao = feedTypeGreenDao;
  }
}
