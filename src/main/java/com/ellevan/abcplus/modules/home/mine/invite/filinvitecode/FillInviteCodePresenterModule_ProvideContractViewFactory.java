/*
 * Adapts the presenter module's provideView method into a Factory so the component can pass the
 * screen's view to the presenter factory. Each get() calls the module again; any caching happens
 * further up.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class FillInviteCodePresenterModule_ProvideContractViewFactory implements Factory<FillInviteCodeContract.View> {
  public final FillInviteCodePresenterModule module;

  public FillInviteCodePresenterModule_ProvideContractViewFactory(
      FillInviteCodePresenterModule module) {
    this.module = module;
  }

  @Override
  public FillInviteCodeContract.View get() {
    return provideContractView(module);
  }

  public static FillInviteCodePresenterModule_ProvideContractViewFactory create(
      FillInviteCodePresenterModule module) {
    // The module is held as given, with no null check, so a null module only fails when get()
    // runs.
    return new FillInviteCodePresenterModule_ProvideContractViewFactory(module);
  }

  public static FillInviteCodeContract.View provideContractView(
      FillInviteCodePresenterModule instance) {
    // A null from provideView throws a NullPointerException here, so the presenter never receives
    // a null view.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
