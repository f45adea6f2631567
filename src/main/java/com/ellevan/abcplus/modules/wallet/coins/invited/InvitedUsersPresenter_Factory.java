/*
 * Builds InvitedUsersPresenter objects for injection: get() pulls a view from rootViewProvider and
 * passes it to newInstance, which calls the presenter's constructor directly.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;



import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class InvitedUsersPresenter_Factory implements Factory<InvitedUsersPresenter> {
  public final Provider<InvitedUsersContract.View> rootViewProvider;

  public InvitedUsersPresenter_Factory(Provider<InvitedUsersContract.View> rootViewProvider) {
    this.rootViewProvider = rootViewProvider;
  }

  @Override
  public InvitedUsersPresenter get() {
    // Every call builds a new presenter and asks the provider for the view again; no instance is
    // kept here.
    return newInstance(rootViewProvider.get());
  }

  public static InvitedUsersPresenter_Factory create(Provider<InvitedUsersContract.View> rootViewProvider) {
    return new InvitedUsersPresenter_Factory(rootViewProvider);
  }

  public static InvitedUsersPresenter newInstance(InvitedUsersContract.View rootView) {
    return new InvitedUsersPresenter(rootView);
  }
}
