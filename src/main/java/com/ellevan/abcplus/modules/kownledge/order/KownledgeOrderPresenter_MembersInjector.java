/*
 * Fills the injectable members of a KownledgeOrderPresenter that already exists. injectMembers
 * follows the same steps in the same order as KownledgeOrderPresenter_Factory.get, which calls the
 * static injectKownledgeRepository here directly rather than creating this class. Providers are
 * captured by create and queried only when injectMembers runs.
 */
package com.ellevan.abcplus.modules.kownledge.order;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownledgeOrderPresenter_MembersInjector implements MembersInjector<KownledgeOrderPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> dynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public KownledgeOrderPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.dynamicRepositoryProvider = dynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  /**
   * Only stores the three providers; none of them is asked for a value until injectMembers.
   */
  public static MembersInjector<KownledgeOrderPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> dynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new KownledgeOrderPresenter_MembersInjector(applicationProvider, dynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  @Override
  public void injectMembers(KownledgeOrderPresenter instance) {
    // Order matches the factory: application first, then injectMethods, then the AppBasePresenter
    // repository, and the presenter's own field last, so base-class setup sees the application in
    // place.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectMethods(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, dynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
  }

  /**
   * Writes the presenter's kownledgeRepository field directly, overwriting any earlier value; a
   * null argument is stored as null. The annotation names the field this method targets.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.order.KownledgeOrderPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(KownledgeOrderPresenter instance,
      KownledgeRepository kownledgeRepository) {
    instance.kownledgeRepository = kownledgeRepository;
  }
}
