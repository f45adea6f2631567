/*
 * Supplies BaseRewardRepository to a Dagger component. create wraps the two providers, and get()
 * pulls a ServiceManager and a UserInfoRepository from them and passes both to newInstance, which
 * calls the @Inject constructor. The repository keeps only the circle client it reads from the
 * ServiceManager, so the manager itself is needed only while the repository is being constructed.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Every get() builds a new BaseRewardRepository from a newly requested ServiceManager and
 * UserInfoRepository.
 */
@DaggerGenerated
public final class BaseRewardRepository_Factory implements Factory<BaseRewardRepository> {
  public final Provider<ServiceManager> serviceManagerProvider;

  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public BaseRewardRepository_Factory(Provider<ServiceManager> serviceManagerProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.serviceManagerProvider = serviceManagerProvider;
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  @Override
  public BaseRewardRepository get() {
    // The arguments follow the constructor's order, with ServiceManager first. Swapping the two
    // providers would not compile, because their types differ.
    return newInstance(serviceManagerProvider.get(), userInfoRepositoryProvider.get());
  }

  public static BaseRewardRepository_Factory create(Provider<ServiceManager> serviceManagerProvider,
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new BaseRewardRepository_Factory(serviceManagerProvider, userInfoRepositoryProvider);
  }

  public static BaseRewardRepository newInstance(ServiceManager serviceManager,
      UserInfoRepository userInfoRepository) {
    return new BaseRewardRepository(serviceManager, userInfoRepository);
  }
}
