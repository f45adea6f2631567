/*
 * Assigns the qaClient field of an existing QARepository. injectMembers fetches a client from the
 * provider each time it runs and forwards it to the static injectQAClient, which
 * QARepository_Factory calls directly after construction.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.QAClient;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class QARepository_MembersInjector implements MembersInjector<QARepository> {
  public final Provider<QAClient> qaClientProvider;

  public QARepository_MembersInjector(Provider<QAClient> qaClientProvider) {
    this.qaClientProvider = qaClientProvider;
  }

  public static MembersInjector<QARepository> create(Provider<QAClient> qaClientProvider) {
    return new QARepository_MembersInjector(qaClientProvider);
  }

  @Override
  public void injectMembers(QARepository instance) {
    injectQAClient(instance, qaClientProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.QARepository.mQAClient")
  public static void injectQAClient(QARepository instance, QAClient qaClient) {
    // Overwrites the field unconditionally, so injecting twice replaces the first client.
    instance.qaClient = qaClient;
  }
}
