/*
 * Builds ReportRepository in two steps. The constructor receives a ServiceManager from
 * managerProvider and pulls its remote clients, then ReportRepository_MembersInjector sets
 * qaClient from qaClientProvider. Both providers are queried on each get() call.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ReportRepository_Factory implements Factory<ReportRepository> {
  public final Provider<ServiceManager> managerProvider;

  public final Provider<QAClient> qaClientProvider;

  public ReportRepository_Factory(Provider<ServiceManager> managerProvider,
      Provider<QAClient> qaClientProvider) {
    this.managerProvider = managerProvider;
    this.qaClientProvider = qaClientProvider;
  }

  @Override
  public ReportRepository get() {
    ReportRepository instance = newInstance(managerProvider.get());
    // This must follow construction; until it runs, qaClient is unset and reportQA on the instance
    // would fail.
    ReportRepository_MembersInjector.injectQAClient(instance, qaClientProvider.get());
    return instance;
  }

  public static ReportRepository_Factory create(Provider<ServiceManager> managerProvider,
      Provider<QAClient> qaClientProvider) {
    return new ReportRepository_Factory(managerProvider, qaClientProvider);
  }

  public static ReportRepository newInstance(ServiceManager manager) {
    return new ReportRepository(manager);
  }
}
