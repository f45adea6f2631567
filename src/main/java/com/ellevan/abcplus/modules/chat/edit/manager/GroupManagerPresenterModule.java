/*
 * Dagger module that holds the view passed in by the activity and provides it as
 * GroupManagerContract.View.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import dagger.Module;
import dagger.Provides;

@Module
public class GroupManagerPresenterModule {
  /**
   * May be null; the null check happens in the provider factory, not here.
   */
  public GroupManagerContract.View view;

  public GroupManagerPresenterModule(GroupManagerContract.View view) {
    this.view = view;
  }

  @Provides
  public GroupManagerContract.View provideView() {
    return view;
  }
}
