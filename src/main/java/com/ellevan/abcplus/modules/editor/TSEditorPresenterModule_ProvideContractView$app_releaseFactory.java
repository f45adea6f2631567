/*
 * Adapts the module's provideContractView$app_release method to a Factory, so the component can
 * pass the editor view along as a provider. get() asks the module anew each time and keeps no
 * copy. The static provideContractView lets callers skip the instance entirely.
 */
package com.ellevan.abcplus.modules.editor;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class TSEditorPresenterModule_ProvideContractView$app_releaseFactory
    implements Factory<TSEditorContract.View> {
  public final TSEditorPresenterModule module;

  public TSEditorPresenterModule_ProvideContractView$app_releaseFactory(
      TSEditorPresenterModule module) {
    this.module = module;
  }

  @Override
  public TSEditorContract.View get() {
    return provideContractView(module);
  }

  public static TSEditorPresenterModule_ProvideContractView$app_releaseFactory create(
      TSEditorPresenterModule module) {
    return new TSEditorPresenterModule_ProvideContractView$app_releaseFactory(module);
  }

  public static TSEditorContract.View provideContractView(TSEditorPresenterModule instance) {
    // A null view from the module throws NullPointerException here, so it never reaches the
    // TSEditorPresenter constructor.
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
