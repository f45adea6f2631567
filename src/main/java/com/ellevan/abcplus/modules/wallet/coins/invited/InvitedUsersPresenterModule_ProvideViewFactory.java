/*
 * Hands out the invited-users contract view that InvitedUsersPresenterModule provides. Both get()
 * and the static provideView call the module's provideView, so the module decides which view every
 * consumer receives.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class InvitedUsersPresenterModule_ProvideViewFactory implements Factory<InvitedUsersContract.View> {
  public final InvitedUsersPresenterModule module;

  public InvitedUsersPresenterModule_ProvideViewFactory(InvitedUsersPresenterModule module) {
    this.module = module;
  }

  @Override
  public InvitedUsersContract.View get() {
    return provideView(module);
  }

  public static InvitedUsersPresenterModule_ProvideViewFactory create(InvitedUsersPresenterModule module) {
    return new InvitedUsersPresenterModule_ProvideViewFactory(module);
  }

  public static InvitedUsersContract.View provideView(InvitedUsersPresenterModule instance) {
    // checkNotNullFromProvides throws if the module returns null, so a missing view fails here at
    // injection time and not later inside the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
