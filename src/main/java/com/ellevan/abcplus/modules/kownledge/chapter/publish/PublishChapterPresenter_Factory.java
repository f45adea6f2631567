/*
 * Builds a fully injected PublishChapterPresenter. The constructor gets the view, then the base
 * presenter members, the app presenter's repository and finally the knowledge repository are set.
 * Each get builds a new presenter and asks every provider again, so this class shares nothing
 * between calls.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.publish;

import android.app.Application;
import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.ellevan.abcplus.data.source.repository.KownledgeRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PublishChapterPresenter_Factory implements Factory<PublishChapterPresenter> {
  public final Provider<PublishChapterContract.View> rootViewProvider;
  public final Provider<Application> applicationProvider;
  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;
  public final Provider<KownledgeRepository> kownledgeRepositoryProvider;

  public PublishChapterPresenter_Factory(Provider<PublishChapterContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    this.rootViewProvider = rootViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
    this.kownledgeRepositoryProvider = kownledgeRepositoryProvider;
  }

  @Override
  public PublishChapterPresenter get() {
    // Members are set from the base class down: setup runs right after the application is injected
    // and before either repository is set, so at setup time both repository fields are still
    // unset.
    PublishChapterPresenter instance = newInstance(rootViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    PublishChapterPresenter_MembersInjector.injectKownledgeRepository(instance, kownledgeRepositoryProvider.get());
    return instance;
  }

  // Same as the constructor; the providers are kept and not called until get.
  public static PublishChapterPresenter_Factory create(
      Provider<PublishChapterContract.View> rootViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider,
      Provider<KownledgeRepository> kownledgeRepositoryProvider) {
    return new PublishChapterPresenter_Factory(rootViewProvider, applicationProvider, baseDynamicRepositoryProvider, kownledgeRepositoryProvider);
  }

  // Builds a bare presenter with only the view; its injected fields stay unset.
  public static PublishChapterPresenter newInstance(PublishChapterContract.View rootView) {
    return new PublishChapterPresenter(rootView);
  }
}
