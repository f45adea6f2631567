/*
 * Dagger factory for the joined-user view. create wraps a module, get forwards to the static
 * provide method, and that method returns the module's view.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class JoinedUserPresenterModule_ProvideJoinedUserContractViewFactory implements Factory<JoinedUserContract.View> {
  public final JoinedUserPresenterModule module;

  public JoinedUserPresenterModule_ProvideJoinedUserContractViewFactory(JoinedUserPresenterModule module) {
    this.module = module;
  }

  @Override
  public JoinedUserContract.View get() {
    return provideJoinedUserContractView(module);
  }

  public static JoinedUserPresenterModule_ProvideJoinedUserContractViewFactory create(JoinedUserPresenterModule module) {
    return new JoinedUserPresenterModule_ProvideJoinedUserContractViewFactory(module);
  }

  public static JoinedUserContract.View provideJoinedUserContractView(JoinedUserPresenterModule instance) {
    // checkNotNullFromProvides throws instead of returning null, so a module built with a null
    // view fails here, at injection time.
    return Preconditions.checkNotNullFromProvides(instance.provideJoinedUserContractView());
  }
}
