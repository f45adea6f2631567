/*
 * Places a presenter into the fragment's mInfoListPresenter field. This happens either through
 * injectMembers using a held provider, or through the static injectPresenter that the component
 * calls directly.
 */
package com.ellevan.abcplus.modules.infomation.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
public final class InfoListFragment_MembersInjector implements MembersInjector<InfoListFragment> {
  public final Provider<InfoListPresenter> presenterProvider;

  public InfoListFragment_MembersInjector(Provider<InfoListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<InfoListFragment> create(Provider<InfoListPresenter> presenterProvider) {
    return new InfoListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(InfoListFragment instance) {
    // Calls the provider on each injection. Whether two fragments share a presenter depends on the
    // provider given to create.
    injectPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.infomation.list.InfoListFragment.mInfoListPresenter")
  public static void injectPresenter(InfoListFragment instance, InfoListPresenter presenter) {
    instance.mInfoListPresenter = presenter;
  }
}
