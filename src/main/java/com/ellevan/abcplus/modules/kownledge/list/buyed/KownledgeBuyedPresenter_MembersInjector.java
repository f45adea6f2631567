/*
 * Injects members into an existing KownledgeBuyedPresenter with the same order as the factory's
 * get(). The factory reuses the static injectKownledgeRepository setter, while injectMembers reads
 * its own three providers.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed;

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
public final class KownledgeBuyedPresenter_MembersInjector implements MembersInjector<KownledgeBuyedPresenter> {
  public final Provider<Application> application;

  public final Provider<BaseDynamicRepository> baseDynamicRepository;

  public final Provider<KownledgeRepository> kownledgeRepository;

  public KownledgeBuyedPresenter_MembersInjector(Provider<Application> application,
      Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository) {
    this.application = application;
    this.baseDynamicRepository = baseDynamicRepository;
    this.kownledgeRepository = kownledgeRepository;
  }

  public static MembersInjector<KownledgeBuyedPresenter> create(
      Provider<Application> application, Provider<BaseDynamicRepository> baseDynamicRepository,
      Provider<KownledgeRepository> kownledgeRepository) {
    return new KownledgeBuyedPresenter_MembersInjector(application, baseDynamicRepository, kownledgeRepository);
  }

  @Override
  public void injectMembers(KownledgeBuyedPresenter instance) {
    // Order kept from the factory: application, setup, base repository, then the presenter's own
    // repository. Setup therefore runs before the repository is set.
    BasePresenter_MembersInjector.injectApplication(instance, application.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepository.get());
    injectKownledgeRepository(instance, kownledgeRepository.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.list.buyed.KownledgeBuyedPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(KownledgeBuyedPresenter instance,
      KownledgeRepository kownledgeRepository) {
    // Stores the value in the presenter's kownledgeRepository field, which therefore cannot be private.
    instance.kownledgeRepository = kownledgeRepository;
  }
}
