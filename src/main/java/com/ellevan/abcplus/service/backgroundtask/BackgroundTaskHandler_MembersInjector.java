/*
 * Dagger members injector that fills seven fields of a background task handler from seven
 * providers. Constructing the handler with new, as the manager does, does not run this injector by
 * itself; injectMembers must be applied to that instance before these fields are set by it.
 * injectMembers assigns the fields one after another. Each static inject helper writes one field
 * directly, which lets other generated code reuse them.
 */
package com.ellevan.abcplus.service.backgroundtask;

import android.app.Application;

import com.ellevan.abcplus.data.source.local.BackgroundRequestTaskBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.SendDynamicDataBeanV2GreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.data.source.repository.UpLoadRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class BackgroundTaskHandler_MembersInjector implements MembersInjector<BackgroundTaskHandler> {
  /**
   * Provider for the application, stored in the handler's mContext field; unlike the other fields
   * its name has no Provider suffix, but it is used the same way.
   */
  public final Provider<Application> context;

  public final Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider;

  public final Provider<SystemRepository> systemRepositoryProvider;

  /**
   * Typed as BaseDynamicRepository but written into mSendDynamicRepository, so the handler gets
   * whatever the graph binds for BaseDynamicRepository.
   */
  public final Provider<BaseDynamicRepository> sendDynamicRepositoryProvider;

  public final Provider<UpLoadRepository> upLoadRepositoryProvider;

  public final Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBeanV2DaoProvider;

  public final Provider<BaseMessageRepository> messageRepositoryProvider;

  public BackgroundTaskHandler_MembersInjector(
      Provider<Application> context,
      Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<BaseDynamicRepository> sendDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBeanV2DaoProvider,
      Provider<BaseMessageRepository> messageRepositoryProvider) {
    // The constructor only keeps the providers. No get() is called until injectMembers runs, so
    // building the injector does not create any dependency.
    this.context = context;
    this.backgroundRequestTaskBeanGreenDaoProvider = backgroundRequestTaskBeanGreenDaoProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.sendDynamicRepositoryProvider = sendDynamicRepositoryProvider;
    this.upLoadRepositoryProvider = upLoadRepositoryProvider;
    this.sendDynamicDataBeanV2DaoProvider = sendDynamicDataBeanV2DaoProvider;
    this.messageRepositoryProvider = messageRepositoryProvider;
  }

  public static MembersInjector<BackgroundTaskHandler> create(
      Provider<Application> context,
      Provider<BackgroundRequestTaskBeanGreenDaoImpl> backgroundRequestTaskBeanGreenDaoProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<BaseDynamicRepository> sendDynamicRepositoryProvider,
      Provider<UpLoadRepository> upLoadRepositoryProvider,
      Provider<SendDynamicDataBeanV2GreenDaoImpl> sendDynamicDataBeanV2DaoProvider,
      Provider<BaseMessageRepository> messageRepositoryProvider) {
    return new BackgroundTaskHandler_MembersInjector(context, backgroundRequestTaskBeanGreenDaoProvider, systemRepositoryProvider, sendDynamicRepositoryProvider, upLoadRepositoryProvider, sendDynamicDataBeanV2DaoProvider, messageRepositoryProvider);
  }

  /**
   * Each call fetches a value from every provider; whether these are new objects or shared ones
   * depends on the bindings' scopes, not on this class. Running it again overwrites all seven
   * fields.
   */
  @Override
  public void injectMembers(BackgroundTaskHandler instance) {
    // The order of these steps does not matter to the result: every helper only stores a
    // reference, and none of them calls into the handler.
    injectContext(instance, context.get());
    injectBackgroundRequestTaskBeanGreenDao(instance, backgroundRequestTaskBeanGreenDaoProvider.get());
    injectSystemRepository(instance, systemRepositoryProvider.get());
    injectSendDynamicRepository(instance, sendDynamicRepositoryProvider.get());
    injectUpLoadRepository(instance, upLoadRepositoryProvider.get());
    injectSendDynamicDataBeanV2Dao(instance, sendDynamicDataBeanV2DaoProvider.get());
    injectMessageRepository(instance, messageRepositoryProvider.get());
  }

  /**
   * Each helper below is a plain assignment with no null check, annotated with the fully qualified
   * field it writes.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mContext")
  public static void injectContext(BackgroundTaskHandler instance, Application context) {
    instance.mContext = context;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mBackgroundRequestTaskBeanGreenDao")
  public static void injectBackgroundRequestTaskBeanGreenDao(
      BackgroundTaskHandler instance,
      BackgroundRequestTaskBeanGreenDaoImpl backgroundRequestTaskBeanGreenDao) {
    instance.mBackgroundRequestTaskBeanGreenDao = backgroundRequestTaskBeanGreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mSystemRepository")
  public static void injectSystemRepository(
      BackgroundTaskHandler instance, SystemRepository systemRepository) {
    instance.mSystemRepository = systemRepository;
  }

  /**
   * The parameter is BaseDynamicRepository, so callers may pass any subtype of it.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mSendDynamicRepository")
  public static void injectSendDynamicRepository(
      BackgroundTaskHandler instance, BaseDynamicRepository sendDynamicRepository) {
    instance.mSendDynamicRepository = sendDynamicRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mUpLoadRepository")
  public static void injectUpLoadRepository(
      BackgroundTaskHandler instance, UpLoadRepository upLoadRepository) {
    instance.mUpLoadRepository = upLoadRepository;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mSendDynamicDataBeanV2Dao")
  public static void injectSendDynamicDataBeanV2Dao(
      BackgroundTaskHandler instance, SendDynamicDataBeanV2GreenDaoImpl sendDynamicDataBeanV2Dao) {
    instance.mSendDynamicDataBeanV2Dao = sendDynamicDataBeanV2Dao;
  }

  /**
   * This is the last assignment in injectMembers; after it returns, all seven fields have been set
   * from their providers.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.service.backgroundtask.BackgroundTaskHandler.mMessageRepository")
  public static void injectMessageRepository(
      BackgroundTaskHandler instance, BaseMessageRepository messageRepository) {
    instance.mMessageRepository = messageRepository;
  }
}
