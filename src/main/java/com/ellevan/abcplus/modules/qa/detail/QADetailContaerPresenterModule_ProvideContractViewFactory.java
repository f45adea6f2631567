/*
 * Turns QADetailContaerPresenterModule into a Factory for the detail contract view. get()
 * delegates to the static provideContractView, which calls the module's own provideContractView
 * and passes the result through Preconditions.checkNotNullFromProvides. The module is held by reference, so every get()
 * asks that same module again.
 */
package com.ellevan.abcplus.modules.qa.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class QADetailContaerPresenterModule_ProvideContractViewFactory implements Factory<QADetailContanerContract.View> {
  public final QADetailContaerPresenterModule module;

  public QADetailContaerPresenterModule_ProvideContractViewFactory(
      QADetailContaerPresenterModule module) {
    this.module = module;
  }

  @Override
  public QADetailContanerContract.View get() {
    return provideContractView(module);
  }

  public static QADetailContaerPresenterModule_ProvideContractViewFactory create(
      QADetailContaerPresenterModule module) {
    return new QADetailContaerPresenterModule_ProvideContractViewFactory(module);
  }

  /**
   * The static form returns the view without building a factory instance.
   */
  public static QADetailContanerContract.View provideContractView(
      QADetailContaerPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContractView());
  }
}
