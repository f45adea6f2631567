/*
 * Fills the injected fields of a FollowFansListPresenter that already exists. injectMembers calls
 * the base-class injectors first (Application, then setup, then the dynamic repository). It then
 * calls its own three static setters for the follow/fans DAO, the flush-message DAO and the
 * activities repository. FollowFansListPresenter_Factory calls the same setters in the same order,
 * so both paths leave the presenter in the same state. Unlike the factory, this class never calls
 * the constructor and never supplies the contract View.
 */
package com.ellevan.abcplus.modules.follow_fans;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.FlushMessageBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class FollowFansListPresenter_MembersInjector implements MembersInjector<FollowFansListPresenter> {
  /**
   * There are five providers, one per injected value. The View is absent because it reaches the
   * presenter only through its constructor.
   */
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider;

  public final Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider;

  public final Provider<ActivitiesRepository> activitiesRepositoryProvider;

  public FollowFansListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.followFansBeanGreenDaoProvider = followFansBeanGreenDaoProvider;
    this.flushMessageBeanGreenDaoProvider = flushMessageBeanGreenDaoProvider;
    this.activitiesRepositoryProvider = activitiesRepositoryProvider;
  }

  public static MembersInjector<FollowFansListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<FollowFansBeanGreenDaoImpl> followFansBeanGreenDaoProvider,
      Provider<FlushMessageBeanGreenDaoImpl> flushMessageBeanGreenDaoProvider,
      Provider<ActivitiesRepository> activitiesRepositoryProvider) {
    return new FollowFansListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, followFansBeanGreenDaoProvider, flushMessageBeanGreenDaoProvider, activitiesRepositoryProvider);
  }

  @Override
  public void injectMembers(FollowFansListPresenter instance) {
    // Base-class members are set before subclass members, matching the order the factory uses.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // The setup step takes only the instance and sits between the Application and the repository
    // assignments, so it runs with the first set and the second not yet set.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // Each provider's get runs when its line executes. If a provider throws, the fields written
    // earlier stay set and the later ones are left untouched.
    injectFollowFansBeanGreenDao(instance, followFansBeanGreenDaoProvider.get());
    injectFlushMessageBeanGreenDao(instance, flushMessageBeanGreenDaoProvider.get());
    injectActivitiesRepository(instance, activitiesRepositoryProvider.get());
  }

  /**
   * The annotation string names the exact field this setter writes. Renaming that field in the
   * presenter means changing both the string and the assignment below.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.follow_fans.FollowFansListPresenter.mFollowFansBeanGreenDao")
  public static void injectFollowFansBeanGreenDao(FollowFansListPresenter instance,
      FollowFansBeanGreenDaoImpl mFollowFansBeanGreenDao) {
    // There is no null check: whatever the provider returned, including null, is stored as is.
    instance.mFollowFansBeanGreenDao = mFollowFansBeanGreenDao;
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.follow_fans.FollowFansListPresenter.mFlushMessageBeanGreenDao")
  public static void injectFlushMessageBeanGreenDao(FollowFansListPresenter instance,
      FlushMessageBeanGreenDaoImpl mFlushMessageBeanGreenDao) {
    instance.mFlushMessageBeanGreenDao = mFlushMessageBeanGreenDao;
  }

  /**
   * This is the last field injectMembers writes, so once injectMembers returns normally, every
   * member it handles has been assigned.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.follow_fans.FollowFansListPresenter.mActivitiesRepository")
  public static void injectActivitiesRepository(FollowFansListPresenter instance,
      ActivitiesRepository mActivitiesRepository) {
    instance.mActivitiesRepository = mActivitiesRepository;
  }
}
