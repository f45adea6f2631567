/*
 * Supplies UserInfoContract.View from a UserInfoPresenterModule. Both get and the static
 * provideUserInfoContractView ask the module, then pass the answer through
 * checkNotNullFromProvides, which throws if the module returns null rather than handing on a null
 * view.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class UserInfoPresenterModule_ProvideUserInfoContractViewFactory implements Factory<UserInfoContract.View> {
  public final UserInfoPresenterModule module;

  public UserInfoPresenterModule_ProvideUserInfoContractViewFactory(UserInfoPresenterModule module) {
    this.module = module;
  }

  @Override
  public UserInfoContract.View get() {
    return provideUserInfoContractView(module);
  }

  public static UserInfoPresenterModule_ProvideUserInfoContractViewFactory create(UserInfoPresenterModule module) {
    return new UserInfoPresenterModule_ProvideUserInfoContractViewFactory(module);
  }

  public static UserInfoContract.View provideUserInfoContractView(UserInfoPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUserInfoContractView());
  }
}
