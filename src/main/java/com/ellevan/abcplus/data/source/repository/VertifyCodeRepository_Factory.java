/*
 * Dagger factory that builds a VertifyCodeRepository from a single ServiceManager provider. Each
 * get() reads the provider and constructs a new repository, while the static newInstance()
 * performs the same construction from a ServiceManager the caller supplies.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class VertifyCodeRepository_Factory implements Factory<VertifyCodeRepository> {
  public final Provider<ServiceManager> mServiceManagerProvider;

  public VertifyCodeRepository_Factory(Provider<ServiceManager> mServiceManagerProvider) {
    this.mServiceManagerProvider = mServiceManagerProvider;
  }

  @Override
  public VertifyCodeRepository get() {
    return newInstance(mServiceManagerProvider.get());
  }

  public static VertifyCodeRepository_Factory create(
      Provider<ServiceManager> mServiceManagerProvider) {
    return new VertifyCodeRepository_Factory(mServiceManagerProvider);
  }

  public static VertifyCodeRepository newInstance(ServiceManager mServiceManager) {
    return new VertifyCodeRepository(mServiceManager);
  }
}
