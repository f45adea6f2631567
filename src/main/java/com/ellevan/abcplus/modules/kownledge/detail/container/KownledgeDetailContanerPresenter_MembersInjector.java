/*
 * Sets the fields of an already constructed KownledgeDetailContanerPresenter. The contract view is
 * not handled here because the constructor takes it. injectMembers first fills the base-presenter
 * members and base repository, then the knowledge repository and detail DAO. Its static setters
 * are also called by KownledgeDetailContanerPresenter_Factory.get(), so both paths share one place
 * that writes each field.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container;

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
public final class KownledgeDetailContanerPresenter_MembersInjector implements MembersInjector<KownledgeDetailContanerPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public final Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider;

  /**
   * Keeps the providers as given; get() is called on each only inside injectMembers.
   */
  public KownledgeDetailContanerPresenter_MembersInjector(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
    this.dynamicDetailBeanGreenDaoProvider = dynamicDetailBeanGreenDaoProvider;
  }

  /**
   * Forwards to the constructor; the argument order must match it exactly.
   */
  public static MembersInjector<KownledgeDetailContanerPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider,
      Provider<DynamicDetailBeanGreenDaoImpl> dynamicDetailBeanGreenDaoProvider) {
    return new KownledgeDetailContanerPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider, dynamicDetailBeanGreenDaoProvider);
  }

  /**
   * Calls each provider once per call and overwrites any earlier field values, so injecting twice
   * replaces all four dependencies.
   */
  @Override
  public void injectMembers(KownledgeDetailContanerPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the application is set, the same position it has in the factory's get().
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    injectDynamicDetailBeanGreenDao(instance, dynamicDetailBeanGreenDaoProvider.get());
  }

  /**
   * The annotation string must name the real kownledgeRepository field; renaming the field means
   * updating it here.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContanerPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(KownledgeDetailContanerPresenter instance,
      KownledgeRepository kownledgeRepository) {
    instance.kownledgeRepository = kownledgeRepository;
  }

  /**
   * The method name says DynamicDetailBeanGreenDao, but it writes the field
   * mDynamicDetailBeanV2GreenDao; that field name is the one the annotation string must match.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.detail.container.KownledgeDetailContanerPresenter.mDynamicDetailBeanV2GreenDao")
  public static void injectDynamicDetailBeanGreenDao(KownledgeDetailContanerPresenter instance,
      DynamicDetailBeanGreenDaoImpl dynamicDetailBeanGreenDao) {
    // A direct write, so the field must be visible to this package; the DAO from the provider is
    // stored with no check.
    instance.mDynamicDetailBeanV2GreenDao = dynamicDetailBeanGreenDao;
  }
}
