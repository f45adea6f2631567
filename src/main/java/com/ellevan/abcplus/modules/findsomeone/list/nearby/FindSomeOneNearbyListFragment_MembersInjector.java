/*
 * Sets the nearby-list fragment's presenter field from a Provider. injectMembers asks the provider
 * for a presenter on every call, so whether repeated injections share one instance depends on the
 * provider. The component uses the static injectPresenter directly with its own cached presenter.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "ProtectedMemberInImportedType"
})
public final class FindSomeOneNearbyListFragment_MembersInjector implements MembersInjector<FindSomeOneNearbyListFragment> {
  public final Provider<FindSomeOneNearbyListPresenter> presenterProvider;

  public FindSomeOneNearbyListFragment_MembersInjector(
      Provider<FindSomeOneNearbyListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FindSomeOneNearbyListFragment> create(
      Provider<FindSomeOneNearbyListPresenter> presenterProvider) {
    return new FindSomeOneNearbyListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FindSomeOneNearbyListFragment instance) {
    // Calls get on each injection rather than keeping a presenter.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.findsomeone.list.nearby.FindSomeOneNearbyListFragment.mFollowFansListPresenter")
  public static void injectPresenter(FindSomeOneNearbyListFragment instance,
      FindSomeOneNearbyListPresenter presenter) {
    // Writes the field directly, so mFollowFansListPresenter must not be private for this class to
    // reach it.
    instance.mFollowFansListPresenter = presenter;
  }
}
