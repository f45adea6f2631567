/*
 * Fills the one injected field of AppBasePresenter. injectMembers draws a BaseDynamicRepository
 * from the provider on each call and hands it to the static setter, which other code can also call
 * with a repository it already holds.
 */
package com.ellevan.abcplus.base;

import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

/**
 * Sets the BaseDynamicRepository every AppBasePresenter holds; the presenters' factories and
 * injectors call injectBaseDynamicRepository directly.
 */
@DaggerGenerated
public final class AppBasePresenter_MembersInjector<V extends com.evratix.common.mvp.i.IBaseView>
    implements MembersInjector<AppBasePresenter<V>> {
  /**
   * Asked once per injectMembers call; whether it returns the same repository each time depends on
   * how that provider was built.
   */
  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public AppBasePresenter_MembersInjector(
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  public static <V extends com.evratix.common.mvp.i.IBaseView> MembersInjector<AppBasePresenter<V>> create(
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new AppBasePresenter_MembersInjector<V>(baseDynamicRepositoryProvider);
  }

  @Override
  public void injectMembers(AppBasePresenter<V> instance) {
    injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
  }

  /**
   * Writes the field directly, which works because mBaseDynamicRepository is public; the raw
   * AppBasePresenter parameter lets a presenter of any view type be passed.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.base.AppBasePresenter.mBaseDynamicRepository")
  public static void injectBaseDynamicRepository(AppBasePresenter instance,
      BaseDynamicRepository mBaseDynamicRepository) {
    instance.mBaseDynamicRepository = mBaseDynamicRepository;
  }
}
