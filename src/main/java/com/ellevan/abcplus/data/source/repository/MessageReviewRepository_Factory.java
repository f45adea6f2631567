/*
 * Builds MessageReviewRepository objects for Dagger: get() constructs one from a ServiceManager
 * taken from managerProvider, then sets its userInfoRepository field through the members
 * injector's static helper. Both providers are read anew on each get() call, so whether instances
 * are shared depends on the providers passed to create().
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class MessageReviewRepository_Factory implements Factory<MessageReviewRepository> {
  public final Provider<ServiceManager> managerProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public MessageReviewRepository_Factory(Provider<ServiceManager> managerProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.managerProvider = managerProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public MessageReviewRepository get() {
    MessageReviewRepository instance = newInstance(managerProvider.get());
    // Field injection comes after construction because the field can only be set on an existing
    // instance, so the constructor cannot use userInfoRepository.
    MessageReviewRepository_MembersInjector.injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
    return instance;
  }

  public static MessageReviewRepository_Factory create(Provider<ServiceManager> managerProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new MessageReviewRepository_Factory(managerProvider, userInfoRepositoryProvider);
  }

  public static MessageReviewRepository newInstance(ServiceManager manager) {
    return new MessageReviewRepository(manager);
  }
}
