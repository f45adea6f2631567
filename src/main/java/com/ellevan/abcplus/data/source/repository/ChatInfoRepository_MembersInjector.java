/*
 * Fills ChatInfoRepository's field-injected upload repository after the object already exists. A
 * component calls injectMembers on an instance built through the factory; injectMembers reads the
 * provider once and stores the value through injectUpLoadRepository. The static setter writes the
 * field directly, so the field must stay visible to this package.
 */
package com.ellevan.abcplus.data.source.repository;


import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets the upload repository ChatInfoRepository declares beside the one of its base class.
 */
@DaggerGenerated
public final class ChatInfoRepository_MembersInjector implements MembersInjector<ChatInfoRepository> {
  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public ChatInfoRepository_MembersInjector(Provider<UpLoadRepository> upLoadRepositoryProvider) {
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
  }

  public static MembersInjector<ChatInfoRepository> create(Provider<UpLoadRepository> upLoadRepositoryProvider) {
    return new ChatInfoRepository_MembersInjector(upLoadRepositoryProvider);
  }

  @Override
  public void injectMembers(ChatInfoRepository instance) {
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
  }

  /**
   * Static, so a component that already holds an UpLoadRepository can set the field without going
   * through the provider.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.data.source.repository.ChatInfoRepository.mUpLoadRepository")
  public static void injectUpLoadRepository(ChatInfoRepository instance, UpLoadRepository upLoadRepository) {
    instance.mUpLoadRepository = upLoadRepository;
  }
}
