/*
 * Produces PasswordRepository instances through constructor injection alone: each get() call reads
 * a ServiceManager from managerProvider and hands it to newInstance, which calls the constructor.
 * No member injection step follows, so the constructor does all of the setup.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class PasswordRepository_Factory implements Factory<PasswordRepository> {
  public final Provider<ServiceManager> managerProvider;

  public PasswordRepository_Factory(Provider<ServiceManager> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public PasswordRepository get() {
    return newInstance(managerProvider.get());
  }

  public static PasswordRepository_Factory create(Provider<ServiceManager> managerProvider) {
    return new PasswordRepository_Factory(managerProvider);
  }

  public static PasswordRepository newInstance(ServiceManager manager) {
    return new PasswordRepository(manager);
  }
}
