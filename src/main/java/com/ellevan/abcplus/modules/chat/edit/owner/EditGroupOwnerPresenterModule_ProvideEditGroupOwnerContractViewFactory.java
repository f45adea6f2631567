/*
 * Provides the contract view from an EditGroupOwnerPresenterModule. It can be used as a Factory
 * instance, through create and get, or through the static method that the component calls
 * directly. Both paths call the module's provider method and reject a null result.
 */
package com.ellevan.abcplus.modules.chat.edit.owner;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class EditGroupOwnerPresenterModule_ProvideEditGroupOwnerContractViewFactory implements Factory<EditGroupOwnerContract.View> {
  public final EditGroupOwnerPresenterModule module;

  public EditGroupOwnerPresenterModule_ProvideEditGroupOwnerContractViewFactory(
      EditGroupOwnerPresenterModule module) {
    this.module = module;
  }

  @Override
  public EditGroupOwnerContract.View get() {
    // get adds no caching; every call asks the module again.
    return provideEditGroupOwnerContractView(module);
  }

  public static EditGroupOwnerPresenterModule_ProvideEditGroupOwnerContractViewFactory create(
      EditGroupOwnerPresenterModule module) {
    return new EditGroupOwnerPresenterModule_ProvideEditGroupOwnerContractViewFactory(module);
  }

  public static EditGroupOwnerContract.View provideEditGroupOwnerContractView(
      EditGroupOwnerPresenterModule instance) {
    // checkNotNullFromProvides throws NullPointerException when the module was constructed with a
    // null view.
    return Preconditions.checkNotNullFromProvides(instance.provideEditGroupOwnerContractView());
  }
}
