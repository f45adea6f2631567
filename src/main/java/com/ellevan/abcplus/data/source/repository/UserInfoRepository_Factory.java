/*
 * Dagger factory for UserInfoRepository. get() constructs the repository from a ServiceManager and
 * then sets its authRepository field through UserInfoRepository_MembersInjector. Each call to
 * get() asks both providers again.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class UserInfoRepository_Factory implements Factory<UserInfoRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public final Provider<AuthRepository> authRepositoryProvider;

  public UserInfoRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public UserInfoRepository get() {
    UserInfoRepository instance = newInstance(serviceManagerProvider.get());
    // The auth repository is assigned only after construction, so the UserInfoRepository
    // constructor cannot use it, and newInstance() alone leaves the field unset.
    UserInfoRepository_MembersInjector.injectAuthRepository(instance, authRepositoryProvider.get());
    return instance;
  }

  public static UserInfoRepository_Factory create(
      Provider<ServiceManager> serviceManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new UserInfoRepository_Factory(serviceManagerProvider, authRepositoryProvider);
  }

  public static UserInfoRepository newInstance(ServiceManager serviceManager) {
    return new UserInfoRepository(serviceManager);
  }
}
