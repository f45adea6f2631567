/*
 * Builds SystemRepository instances for Dagger. get() runs the two-argument constructor with a
 * ServiceManager and an Application, then fills three local data-access fields through the static
 * setters of SystemRepository_MembersInjector. Every get() call asks each of the five providers
 * again, so whether instances are shared depends only on how those providers are scoped. create()
 * and newInstance() are static entry points that generated component code can call instead of
 * building the factory by hand.
 */
package com.ellevan.abcplus.data.source.repository;

import android.app.Application;

import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FeedTypeGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RealAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class SystemRepository_Factory implements Factory<SystemRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider;

  public final Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider;

  public final Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider;

  public SystemRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<Application> applicationProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider,
      Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
    this.applicationProvider = applicationProvider;
    this.allAdvertListBeanGreenDaoProvider = allAdvertListBeanGreenDaoProvider;
    this.realAdvertListBeanGreenDaoProvider = realAdvertListBeanGreenDaoProvider;
    this.feedTypeGreenDaoProvider = feedTypeGreenDaoProvider;
  }

  @Override
  public SystemRepository get() {
    // The constructor arguments are resolved first because the field setters below need an
    // existing instance to write into.
    SystemRepository instance = newInstance(serviceManagerProvider.get(), applicationProvider.get());
    // Field injection happens only after construction returns, so the SystemRepository constructor
    // cannot rely on these three fields being set by this factory.
    SystemRepository_MembersInjector.injectAllAdvertListBeanGreenDao(instance, allAdvertListBeanGreenDaoProvider.get());
    SystemRepository_MembersInjector.injectRealAdvertListBeanGreenDao(instance, realAdvertListBeanGreenDaoProvider.get());
    SystemRepository_MembersInjector.injectFeedTypeGreenDao(instance, feedTypeGreenDaoProvider.get());
    return instance;
  }

  public static SystemRepository_Factory create(Provider<ServiceManager> serviceManagerProvider,
      Provider<Application> applicationProvider,
      Provider<AllAdvertListBeanGreenDaoImpl> allAdvertListBeanGreenDaoProvider,
      Provider<RealAdvertListBeanGreenDaoImpl> realAdvertListBeanGreenDaoProvider,
      Provider<FeedTypeGreenDaoImpl> feedTypeGreenDaoProvider) {
    return new SystemRepository_Factory(serviceManagerProvider, applicationProvider, allAdvertListBeanGreenDaoProvider, realAdvertListBeanGreenDaoProvider, feedTypeGreenDaoProvider);
  }

  /**
   * Plain construction with no field injection; a caller using this directly must set the three
   * data-access fields itself or through the members injector.
   */
  public static SystemRepository newInstance(ServiceManager serviceManager,
      Application application) {
    return new SystemRepository(serviceManager, application);
  }
}
