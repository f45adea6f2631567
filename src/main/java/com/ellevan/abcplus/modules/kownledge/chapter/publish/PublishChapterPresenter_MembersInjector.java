/*
 * Injects the fields and the setup method of a PublishChapterPresenter that already exists. It
 * uses the same order as the presenter factory: application, setup, base dynamic repository, then
 * knowledge repository. Each injectMembers call asks every provider again.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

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
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PublishChapterPresenter_MembersInjector implements MembersInjector<PublishChapterPresenter> {
  public final Provider<Application> applicationProvider;
  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public PublishChapterPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  // Only stores the providers; nothing is read until injectMembers.
  public static MembersInjector<PublishChapterPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new PublishChapterPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  // Running this on a presenter whose members are already set replaces them with fresh provider
  // values and runs setup again.
  @Override
  public void injectMembers(PublishChapterPresenter instance) {
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
  }

  // The field is written directly, which is why kownledgeRepository can't be private; the
  // annotation names the field this method fills.
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.chapter.publish.PublishChapterPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(PublishChapterPresenter instance,
      KownledgeRepository kownledgeRepository) {
    instance.kownledgeRepository = kownledgeRepository;
  }
}
