/*
 * Sets the userInfoRepository field of an already constructed MessageReviewRepository.
 * injectMembers pulls a value from the provider on every call and passes it to the static
 * injectUserInfoRepository. The factory also calls that helper directly, so both paths assign the
 * field the same way.
 */
package com.ellevan.abcplus.data.source.repository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class MessageReviewRepository_MembersInjector implements MembersInjector<MessageReviewRepository> {
  public final Provider<UserInfoRepository> userInfoRepositoryProvider;

  public MessageReviewRepository_MembersInjector(
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    this.userInfoRepositoryProvider = userInfoRepositoryProvider;
  }

  public static MembersInjector<MessageReviewRepository> create(
      Provider<UserInfoRepository> userInfoRepositoryProvider) {
    return new MessageReviewRepository_MembersInjector(userInfoRepositoryProvider);
  }

  @Override
  public void injectMembers(MessageReviewRepository instance) {
    injectUserInfoRepository(instance, userInfoRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.MessageReviewRepository.mUserInfoRepository")
  public static void injectUserInfoRepository(MessageReviewRepository instance,
      UserInfoRepository userInfoRepository) {
    // Plain field assignment that overwrites any earlier value and accepts whatever is passed,
    // null included.
    instance.userInfoRepository = userInfoRepository;
  }
}
