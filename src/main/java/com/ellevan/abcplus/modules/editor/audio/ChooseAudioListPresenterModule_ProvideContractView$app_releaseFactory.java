/*
 * Wraps the module's provideContractView$app_release in a Factory, so
 * DaggerChooseAudioListPresenterComponent can hand the audio-list view to the presenter factory.
 * get() asks the module anew each time and keeps no copy.
 */
package com.ellevan.abcplus.modules.editor.audio;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ChooseAudioListPresenterModule_ProvideContractView$app_releaseFactory
    implements Factory<ChooseAudioListContract.View> {
  public final ChooseAudioListPresenterModule module;

  public ChooseAudioListPresenterModule_ProvideContractView$app_releaseFactory(
      ChooseAudioListPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChooseAudioListContract.View get() {
    return provideContractView(module);
  }

  public static ChooseAudioListPresenterModule_ProvideContractView$app_releaseFactory create(
      ChooseAudioListPresenterModule module) {
    return new ChooseAudioListPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static ChooseAudioListContract.View provideContractView(
      ChooseAudioListPresenterModule instance) {
    // A null view from the module throws NullPointerException here, so it never reaches the
    // ChooseAudioListPresenter constructor.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
