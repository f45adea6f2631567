/*
 * Sets the authRepository field of an existing UserInfoRepository. injectMembers() reads the
 * stored provider once per call and delegates to the static setter, which
 * UserInfoRepository_Factory also calls directly. The setter writes the field without checks, so a
 * null from the provider is stored as null.
 */
package com.ellevan.abcplus.data.source.repository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class UserInfoRepository_MembersInjector implements MembersInjector<UserInfoRepository> {
  public final Provider<AuthRepository> authRepositoryProvider;

  public UserInfoRepository_MembersInjector(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  public static MembersInjector<UserInfoRepository> create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new UserInfoRepository_MembersInjector(authRepositoryProvider);
  }

  @Override
  public void injectMembers(UserInfoRepository instance) {
    injectAuthRepository(instance, authRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.UserInfoRepository.mAuthRepository")
  public static void injectAuthRepository(UserInfoRepository instance,
      AuthRepository authRepository) {
    instance.authRepository = authRepository;
  }
}
