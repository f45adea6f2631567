/*
 * Writes the injectable fields of an existing ChapterDetailPresenter from three providers.
 * injectMembers first fills inherited members through BasePresenter's and AppBasePresenter's
 * injectors (the Application, a setup call, the base dynamic repository), then the presenter's own
 * kownledgeRepository. ChapterDetailPresenter_Factory calls the static injectKownledgeRepository
 * directly after constructing a presenter. The view is not handled here because it is a
 * constructor argument.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail;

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
public final class ChapterDetailPresenter_MembersInjector implements MembersInjector<ChapterDetailPresenter> {
  /**
   * Carries the Application for injectApplication despite its name.
   */
  public final Provider<Application> mContextProvider;

  public final Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public ChapterDetailPresenter_MembersInjector(Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.mContextProvider = mContextProvider;
    this.mBaseDynamicRepositoryProvider = mBaseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  public static MembersInjector<ChapterDetailPresenter> create(
      Provider<Application> mContextProvider,
      Provider<BaseDynamicRepository> mBaseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new ChapterDetailPresenter_MembersInjector(mContextProvider, mBaseDynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  @Override
  public void injectMembers(ChapterDetailPresenter instance) {
    // One get per provider per call. The setup call must stay after the Application and before the
    // repositories to match the factory's sequence.
    BasePresenter_MembersInjector.injectApplication(instance, mContextProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, mBaseDynamicRepositoryProvider.get());
    injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.chapter.detail.ChapterDetailPresenter.kownledgeRepository")
  public static void injectKownledgeRepository(
      ChapterDetailPresenter instance, KownledgeRepository kownledgeRepository) {
    // Direct field write, so kownledgeRepository must remain reachable from this package; a null
    // value is stored without a check.
    instance.kownledgeRepository = kownledgeRepository;
  }
}
