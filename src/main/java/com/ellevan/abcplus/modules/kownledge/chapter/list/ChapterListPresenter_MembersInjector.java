/*
 * Injects an already constructed ChapterListPresenter with the application, a setup call, a
 * BaseDynamicRepository and a KownledgeRepository. The first three steps are delegated to the base
 * presenter classes' injectors; only the kownledgeRepository field belongs to ChapterListPresenter
 * itself. The static injectKownledgeRepository is also called by ChapterListPresenter_Factory, so
 * both paths set the field the same way.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list;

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
public final class ChapterListPresenter_MembersInjector implements MembersInjector<ChapterListPresenter> {
  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public ChapterListPresenter_MembersInjector(Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  public static MembersInjector<ChapterListPresenter> create(
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new ChapterListPresenter_MembersInjector(applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  @Override
  public void injectMembers(ChapterListPresenter instance) {
    // Base-class members go in first, superclass before subclass, so injectSetup sees the
    // application set while both repositories are still unset; reordering these lines changes what
    // setup can rely on.
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.chapter.list.ChapterListPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(ChapterListPresenter instance,
      KownledgeRepository kownledgeRepository) {
    // Plain field assignment from another class in the package, so the field cannot be private.
    instance.kownledgeRepository = kownledgeRepository;
  }
}
