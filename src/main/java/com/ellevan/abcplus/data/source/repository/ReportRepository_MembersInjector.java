/*
 * Fills the qaClient field of a constructed ReportRepository in one of two ways: through
 * injectMembers, which reads the provider on each call, or through the static injectQAClient,
 * which ReportRepository_Factory calls right after construction.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.QAClient;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class ReportRepository_MembersInjector implements MembersInjector<ReportRepository> {
  public final Provider<QAClient> qaClientProvider;

  public ReportRepository_MembersInjector(Provider<QAClient> qaClientProvider) {
    this.qaClientProvider = qaClientProvider;
  }

  public static MembersInjector<ReportRepository> create(Provider<QAClient> qaClientProvider) {
    return new ReportRepository_MembersInjector(qaClientProvider);
  }

  @Override
  public void injectMembers(ReportRepository instance) {
    injectQAClient(instance, qaClientProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.ReportRepository.mQAClient")
  public static void injectQAClient(ReportRepository instance, QAClient qaClient) {
    // Replaces any client already stored and leaves the ServiceManager-derived clients set in the
    // constructor untouched.
    instance.qaClient = qaClient;
  }
}
