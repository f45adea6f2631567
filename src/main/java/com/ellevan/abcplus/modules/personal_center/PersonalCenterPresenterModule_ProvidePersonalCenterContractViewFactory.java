/*
 * Factory that yields the view held by a PersonalCenterPresenterModule and reads it from the
 * module again on each get().
 */
package com.ellevan.abcplus.modules.personal_center;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class PersonalCenterPresenterModule_ProvidePersonalCenterContractViewFactory implements Factory<PersonalCenterContract.View> {
  public final PersonalCenterPresenterModule module;

  public PersonalCenterPresenterModule_ProvidePersonalCenterContractViewFactory(
      PersonalCenterPresenterModule module) {
    this.module = module;
  }

  @Override
  public PersonalCenterContract.View get() {
    return proxyProvideView(module);
  }

  public static PersonalCenterPresenterModule_ProvidePersonalCenterContractViewFactory create(
      PersonalCenterPresenterModule module) {
    return new PersonalCenterPresenterModule_ProvidePersonalCenterContractViewFactory(module);
  }

  public static PersonalCenterContract.View proxyProvideView(
      PersonalCenterPresenterModule instance) {
    // A null view from provideView() makes this throw NullPointerException. A module built with
    // null therefore fails when the presenter is first created, not later during use.
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
