package com.ellevan.abcplus.modules.login.bind;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the bind-phone view. Each get() asks the module again and caches nothing.
 */
@DaggerGenerated
public final class BindPhonePresenterModule_PrivodeViewFactory implements Factory<BindPhoneContract.View> {
  public final BindPhonePresenterModule module;

  public BindPhonePresenterModule_PrivodeViewFactory(BindPhonePresenterModule module) {
    this.module = module;
  }

  @Override
  public BindPhoneContract.View get() {
    return provideView(module);
  }

  public static BindPhonePresenterModule_PrivodeViewFactory create(
      BindPhonePresenterModule module) {
    return new BindPhonePresenterModule_PrivodeViewFactory(module);
  }

  /**
   * DaggerBindPhoneComponent calls this static entry directly, so it never has to create a factory
   * object. The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
   */
  public static BindPhoneContract.View provideView(BindPhonePresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }
}
