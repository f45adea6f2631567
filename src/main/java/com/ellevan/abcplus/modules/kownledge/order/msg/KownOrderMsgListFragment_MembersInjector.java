/*
 * Places a KownOrderMsgListPresenter into a KownOrderMsgListFragment. The component calls the
 * static injectPresenter with a value from its own provider. injectMembers does the same with the
 * provider captured by create.
 */
package com.ellevan.abcplus.modules.kownledge.order.msg;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class KownOrderMsgListFragment_MembersInjector implements MembersInjector<KownOrderMsgListFragment> {
  public final Provider<KownOrderMsgListPresenter> presenterProvider;

  public KownOrderMsgListFragment_MembersInjector(
      Provider<KownOrderMsgListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<KownOrderMsgListFragment> create(
      Provider<KownOrderMsgListPresenter> presenterProvider) {
    return new KownOrderMsgListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(KownOrderMsgListFragment instance) {
    // The presenter is taken from the provider at call time, so each injectMembers call uses
    // whatever presenterProvider returns then.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Assigns the fragment's presenter field directly, replacing any presenter already set.
   */
  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.order.msg.KownOrderMsgListFragment.mKownOrderMsgListPresenter")
  public static void injectPresenter(KownOrderMsgListFragment instance,
      KownOrderMsgListPresenter presenter) {
    instance.mKownOrderMsgListPresenter = presenter;
  }
}
