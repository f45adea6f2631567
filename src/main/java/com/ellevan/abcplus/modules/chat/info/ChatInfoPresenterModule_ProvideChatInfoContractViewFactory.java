/*
 * Supplies ChatInfoContract.View by calling the module's provider method on each get().
 */
package com.ellevan.abcplus.modules.chat.info;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ChatInfoPresenterModule_ProvideChatInfoContractViewFactory implements Factory<ChatInfoContract.View> {
  public final ChatInfoPresenterModule module;

  public ChatInfoPresenterModule_ProvideChatInfoContractViewFactory(ChatInfoPresenterModule module) {
    this.module = module;
  }

  @Override
  public ChatInfoContract.View get() {
    return provideChatInfoContractView(module);
  }

  public static ChatInfoPresenterModule_ProvideChatInfoContractViewFactory create(ChatInfoPresenterModule module) {
    return new ChatInfoPresenterModule_ProvideChatInfoContractViewFactory(module);
  }

  public static ChatInfoContract.View provideChatInfoContractView(ChatInfoPresenterModule instance) {
    // The module method must not return null: the check throws at once when the module was built
    // with a null view, rather than passing null on to the presenter.
    return Preconditions.checkNotNullFromProvides(instance.provideChatInfoContractView());
  }
}
