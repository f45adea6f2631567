/*
 * Exposes ChangePasswordPresenterModule's view binding as a Factory: get and the static
 * provideView both ask the module, and create is a static alternative to the constructor. If the
 * module was built with a null view, get throws NullPointerException rather than passing null to
 * ChangePasswordPresenter's constructor.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ChangePasswordPresenterModule_ProvideChangePasswordContractViewFactory implements Factory<ChangePasswordContract.View> {
  public final ChangePasswordPresenterModule module;

  public ChangePasswordPresenterModule_ProvideChangePasswordContractViewFactory(
      ChangePasswordPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChangePasswordContract.View get() {
    // Delegates to the static form, so both paths apply the same null check.
    return provideView(module);
  }

  public static ChangePasswordPresenterModule_ProvideChangePasswordContractViewFactory create(
      ChangePasswordPresenterModule module) {
    return new ChangePasswordPresenterModule_ProvideChangePasswordContractViewFactory(module);
  }

  /**
   * The static form lets a generated component skip creating a factory instance. The result passes
   * through Preconditions.checkNotNullFromProvides.
   */
  public static ChangePasswordContract.View provideView(ChangePasswordPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
