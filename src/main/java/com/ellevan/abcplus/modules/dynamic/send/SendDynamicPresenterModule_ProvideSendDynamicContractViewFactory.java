/*
 * Dagger factory that returns the view held by one SendDynamicPresenterModule on each get. It goes
 * through the module's provide method each time rather than keeping the view itself.
 */
package com.ellevan.abcplus.modules.dynamic.send;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SendDynamicPresenterModule_ProvideSendDynamicContractViewFactory implements Factory<SendDynamicContract.View> {
  public final SendDynamicPresenterModule module;

  public SendDynamicPresenterModule_ProvideSendDynamicContractViewFactory(SendDynamicPresenterModule module) {
    this.module = module;
  }

  @Override
  public SendDynamicContract.View get() {
    return provideSendDynamicContractView(module);
  }

  public static SendDynamicPresenterModule_ProvideSendDynamicContractViewFactory create(SendDynamicPresenterModule module) {
    return new SendDynamicPresenterModule_ProvideSendDynamicContractViewFactory(module);
  }

  public static SendDynamicContract.View provideSendDynamicContractView(SendDynamicPresenterModule instance) {
    // checkNotNullFromProvides throws when the module returns null, so a module built with a null
    // view fails here rather than later inside the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideSendDynamicContractView());
  }
}
