/*
 * Sets HomePresenter's package-visible mBaseMessageRepository field directly;
 * HomePresenter_Factory.get calls it last. The private constructor leaves only the static helper.
 */
package com.ellevan.abcplus.modules.home;

import com.ellevan.abcplus.data.source.repository.BaseMessageRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;

@DaggerGenerated
public final class HomePresenter_MembersInjector {
  private HomePresenter_MembersInjector() {
  }

  @InjectedFieldSignature("com.ellevan.abcplus.modules.home.HomePresenter.mBaseMessageRepository")
  public static void injectMBaseMessageRepository(HomePresenter instance,
      BaseMessageRepository mBaseMessageRepository) {
    instance.mBaseMessageRepository = mBaseMessageRepository;
  }
}
