/*
 * A Dagger factory that supplies the contract view by calling the module's provider method. Both
 * get and the static provideCreateTopicCtractView go through checkNotNullFromProvides, so the
 * module's view must be non-null when the presenter is built.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CreateKownledgePresenterModule_ProvideCreateTopicCtractViewFactory implements Factory<CreateKownledgeContract.View> {
  public final CreateKownledgePresenterModule module;

  public CreateKownledgePresenterModule_ProvideCreateTopicCtractViewFactory(
      CreateKownledgePresenterModule module) {
    this.module = module;
  }

  @Override
  public CreateKownledgeContract.View get() {
    return provideCreateTopicCtractView(module);
  }

  public static CreateKownledgePresenterModule_ProvideCreateTopicCtractViewFactory create(
      CreateKownledgePresenterModule module) {
    return new CreateKownledgePresenterModule_ProvideCreateTopicCtractViewFactory(module);
  }

  public static CreateKownledgeContract.View provideCreateTopicCtractView(
      CreateKownledgePresenterModule instance) {
    // Throws a NullPointerException naming the @Provides method when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideCreateTopicCtractView());
  }
}
