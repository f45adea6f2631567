/*
 * Dagger factory that turns GroupManagerPresenterModule.provideView into a Provider of the view.
 * The static method is called directly by the component, and get() is there for users who need a
 * Provider.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Both get() and the static method return module.provideView() passed through Preconditions.checkNotNullFromProvides.
 */
@DaggerGenerated
public final class GroupManagerPresenterModule_ProvideGroupManagerContractViewFactory implements Factory<GroupManagerContract.View> {
  public final GroupManagerPresenterModule module;

  public GroupManagerPresenterModule_ProvideGroupManagerContractViewFactory(GroupManagerPresenterModule module) {
    this.module = module;
  }

  /**
   * Only wraps the module; provideView is not called until get().
   */
  public static GroupManagerPresenterModule_ProvideGroupManagerContractViewFactory create(GroupManagerPresenterModule module) {
    return new GroupManagerPresenterModule_ProvideGroupManagerContractViewFactory(module);
  }

  public static GroupManagerContract.View provideGroupManagerContractView(GroupManagerPresenterModule module) {
    // Throws a NullPointerException if the module's view is null, which happens when the activity
    // built the module before its fragment existed.
    return Preconditions.checkNotNullFromProvides(module.provideView());
  }

  @Override
  public GroupManagerContract.View get() {
    return provideGroupManagerContractView(module);
  }
}
