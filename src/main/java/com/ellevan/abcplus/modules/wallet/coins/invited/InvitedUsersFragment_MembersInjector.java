/*
 * Dagger members injector that sets InvitedUsersFragment.mInvitedUsersPresenter, either from a
 * provider in injectMembers or directly through the static injectPresenter, which
 * DaggerInvitedUsersComponent calls.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class InvitedUsersFragment_MembersInjector implements MembersInjector<InvitedUsersFragment> {
  public final Provider<InvitedUsersPresenter> presenterProvider;

  public InvitedUsersFragment_MembersInjector(
      Provider<InvitedUsersPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<InvitedUsersFragment> create(
      Provider<InvitedUsersPresenter> presenterProvider) {
    return new InvitedUsersFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(InvitedUsersFragment instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * The annotation names the target field; the field must stay non-private and keep this name,
   * because injectPresenter writes it directly from another class.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.wallet.coins.invited.InvitedUsersFragment.mInvitedUsersPresenter")
  public static void injectPresenter(InvitedUsersFragment instance,
      InvitedUsersPresenter presenter) {
    instance.mInvitedUsersPresenter = presenter;
  }
}
