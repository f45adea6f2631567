/*
 * Builds a ChapterDetailPresenter by passing the view to its constructor and then writing fields
 * in a fixed order. Inherited members come first (the Application, a setup call, the base dynamic
 * repository), then the presenter's own kownledgeRepository. This follows the sequence of
 * ChapterDetailPresenter_MembersInjector.injectMembers. Each get returns a new presenter;
 * DaggerChapterDetailComponent adds reuse through DoubleCheck.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ChapterDetailPresenter_Factory implements Factory<ChapterDetailPresenter> {
  public final Provider<ChapterDetailContract.View> viewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public ChapterDetailPresenter_Factory(Provider<ChapterDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.viewProvider = viewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  @Override
  public ChapterDetailPresenter get() {
    // Only the view is needed for construction, so it is the first provider read.
    ChapterDetailPresenter instance = newInstance(viewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the Application is set and before either repository is assigned here. Anything
    // the setup path touches can count on the Application only.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    // The subclass field is written last, once all base-class members are in place.
    ChapterDetailPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    return instance;
  }

  /**
   * Only stores the four providers; no dependency is created until get.
   */
  public static ChapterDetailPresenter_Factory create(Provider<ChapterDetailContract.View> viewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new ChapterDetailPresenter_Factory(viewProvider, applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  /**
   * The view is the single constructor argument; all other dependencies reach the presenter as
   * fields.
   */
  public static ChapterDetailPresenter newInstance(ChapterDetailContract.View view) {
    return new ChapterDetailPresenter(view);
  }
}
