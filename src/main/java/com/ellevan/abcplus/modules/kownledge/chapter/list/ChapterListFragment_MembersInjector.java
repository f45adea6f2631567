/*
 * Writes a ChapterListPresenter into a ChapterListFragment's mKownledgeListPresenter field, either
 * through injectMembers, which takes one presenter from the stored provider, or through the static
 * setter, which takes a presenter directly.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

import javax.inject.Provider;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ChapterListFragment_MembersInjector implements MembersInjector<ChapterListFragment> {
  public final Provider<ChapterListPresenter> presenterProvider;

  public ChapterListFragment_MembersInjector(Provider<ChapterListPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ChapterListFragment> create(
      Provider<ChapterListPresenter> presenterProvider) {
    return new ChapterListFragment_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ChapterListFragment instance) {
    // Each call takes a fresh get() from the provider, so whether fragments share a presenter is
    // decided by that provider, not here.
    injectMKownledgeListPresenter(instance, presenterProvider.get());
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.kownledge.chapter.list.ChapterListFragment.mKownledgeListPresenter")
  public static void injectMKownledgeListPresenter(ChapterListFragment instance,
      ChapterListPresenter mKownledgeListPresenter) {
    instance.mKownledgeListPresenter = mKownledgeListPresenter;
  }
}
