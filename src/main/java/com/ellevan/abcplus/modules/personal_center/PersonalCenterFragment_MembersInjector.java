/*
 * Sets the fragment's presenter field in one of two ways: injectMembers takes the presenter from a
 * stored provider, while the component calls the static helper directly with its own cached
 * presenter.
 */
package com.ellevan.abcplus.modules.personal_center;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class PersonalCenterFragment_MembersInjector implements MembersInjector<PersonalCenterFragment> {
  public final Provider<PersonalCenterPresenter> presenterProvider;

  public PersonalCenterFragment_MembersInjector(Provider<PersonalCenterPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PersonalCenterFragment> create(
      Provider<PersonalCenterPresenter> presenterProvider) {
    return new PersonalCenterFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PersonalCenterFragment instance) {
    // Asks the provider for a presenter on every call; whether repeated calls share one instance
    // depends on the provider passed to create().
    injectMPersonalCenterPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment.mPersonalCenterPresenter")
  public static void injectMPersonalCenterPresenter(PersonalCenterFragment instance,
      PersonalCenterPresenter mPersonalCenterPresenter) {
    // Writes the field directly, so the field must be visible from this package.
    instance.mPersonalCenterPresenter = mPersonalCenterPresenter;
  }
}
