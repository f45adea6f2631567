/*
 * Fills the injectable members of a KownOrderMsgListPresenter that already exists. injectMembers
 * runs the same steps in the same order as KownOrderMsgListPresenter_Factory.get. The factory
 * reuses only the two static field setters defined here, one for the kownledge repository and one
 * for the DynamicDetailBeanGreenDaoImpl.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownOrderMsgListPresenter_MembersInjector implements MembersInjector<KownOrderMsgListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  /**
   * Only stores the four providers; no value is fetched until injectMembers is called.
   */
  public KownOrderMsgListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  public static MembersInjector<KownOrderMsgListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new KownOrderMsgListPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  @Override
  public void injectMembers(KownOrderMsgListPresenter instance) {
    // Order matches the factory: application, then injectMethods, then the AppBasePresenter
    // repository, and this presenter's own two fields last.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    // Each call to injectMembers asks the provider again, so it gets whatever instance the
    // provider returns at that time.
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
  }

  /**
   * Writes the presenter's kownledgeRepository field directly, overwriting any earlier value; a
   * null argument is stored as null.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(KownOrderMsgListPresenter instance,
      KownledgeRepository kownledgeRepository) {
    instance.kownledgeRepository = kownledgeRepository;
  }

  /**
   * The parameter is a DynamicDetailBeanGreenDaoImpl but it is stored in
   * mDynamicDetailBeanV2GreenDao, the field named by the annotation; any earlier value is
   * replaced.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListPresenter.mDynamicDetailBeanV2GreenDao")
  public static void injectDynamicDetailBeanGreenDao(KownOrderMsgListPresenter instance,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDaoImpl) {
    instance.mDynamicDetailBeanV2GreenDao = dynamicDetailBeanGreenDaoImpl;
  }
}
