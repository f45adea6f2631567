/*
 * Wraps the module's provideView as a Factory for the view binding; get delegates to the static
 * provideView, so the view is read from the module only when asked for.
 */
package com.ellevan.abcplus.modules.register.complete;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CompleteUserInfoPresenterModule_ProvideCompleteAccountContractViewFactory
    implements Factory<CompleteUserInfoContract.View> {
  public final CompleteUserInfoPresenterModule module;

  public CompleteUserInfoPresenterModule_ProvideCompleteAccountContractViewFactory(
      CompleteUserInfoPresenterModule module) {
    this.module = module;
  }

  @Override
  public CompleteUserInfoContract.View get() {
    return provideView(module);
  }

  public static CompleteUserInfoPresenterModule_ProvideCompleteAccountContractViewFactory create(
      CompleteUserInfoPresenterModule module) {
    return new CompleteUserInfoPresenterModule_ProvideCompleteAccountContractViewFactory(module);
  }

  /**
   * checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
   * view fails here rather than later in the presenter.
   */
  public static CompleteUserInfoContract.View provideView(CompleteUserInfoPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
