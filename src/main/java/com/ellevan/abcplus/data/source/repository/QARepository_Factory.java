/*
 * Creates QARepository with its no-argument constructor and then sets qaClient through
 * QARepository_MembersInjector. Because the client arrives only after construction, it is unset
 * inside the constructor. Each get() reads a fresh value from qaClientProvider.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.QAClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class QARepository_Factory implements Factory<QARepository> {
  public final Provider<QAClient> qaClientProvider;

  public QARepository_Factory(Provider<QAClient> qaClientProvider) {
    this.qaClientProvider = qaClientProvider;
  }

  @Override
  public QARepository get() {
    QARepository instance = newInstance();
    QARepository_MembersInjector.injectQAClient(instance, qaClientProvider.get());
    return instance;
  }

  public static QARepository_Factory create(Provider<QAClient> qaClientProvider) {
    return new QARepository_Factory(qaClientProvider);
  }

  public static QARepository newInstance() {
    return new QARepository();
  }
}
