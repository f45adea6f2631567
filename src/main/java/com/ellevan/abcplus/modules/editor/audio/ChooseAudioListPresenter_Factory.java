/*
 * Creates a ChooseAudioListPresenter from three providers. The view goes into the constructor,
 * then the Application, the setup call and BaseDynamicRepository are set on the new object. Unlike
 * the editor presenter, it takes no UpLoadRepository. Each get() builds a new presenter and reads
 * every provider again, and keeping one per screen is left to the component's DoubleCheck wrapper.
 */
package com.ellevan.abcplus.modules.editor.audio;

import android.app.Application;

import com.ellevan.abcplus.base.AppBasePresenter_MembersInjector;
import com.ellevan.abcplus.data.source.repository.BaseDynamicRepository;
import com.evratix.common.mvp.BasePresenter_MembersInjector;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class ChooseAudioListPresenter_Factory implements Factory<ChooseAudioListPresenter> {
  public final Provider<ChooseAudioListContract.View> contractViewProvider;

  public final Provider<Application> applicationProvider;

  public final Provider<BaseDynamicRepository> baseDynamicRepositoryProvider;

  public ChooseAudioListPresenter_Factory(
      Provider<ChooseAudioListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    this.contractViewProvider = contractViewProvider;
    this.applicationProvider = applicationProvider;
    this.baseDynamicRepositoryProvider = baseDynamicRepositoryProvider;
  }

  @Override
  public ChooseAudioListPresenter get() {
    ChooseAudioListPresenter instance = newInstance(contractViewProvider.get());
    BasePresenter_MembersInjector.injectApplication(instance, applicationProvider.get());
    // Runs after the Application is set and before BaseDynamicRepository, so setup can use the
    // Application but finds the repository still unset.
    BasePresenter_MembersInjector.injectSetup(instance);
    AppBasePresenter_MembersInjector.injectBaseDynamicRepository(instance, baseDynamicRepositoryProvider.get());
    return instance;
  }

  public static ChooseAudioListPresenter_Factory create(
      Provider<ChooseAudioListContract.View> contractViewProvider,
      Provider<Application> applicationProvider,
      Provider<BaseDynamicRepository> baseDynamicRepositoryProvider) {
    return new ChooseAudioListPresenter_Factory(
        contractViewProvider, applicationProvider, baseDynamicRepositoryProvider);
  }

  /**
   * Static, so callers can build a presenter with only its view. The three injection steps in
   * get() are skipped.
   */
  public static ChooseAudioListPresenter newInstance(ChooseAudioListContract.View rootView) {
    return new ChooseAudioListPresenter(rootView);
  }
}
