/*
 * Supplies the create-topic view held by CreateQATopicPresenterModule, through an instance get()
 * or the static helper that DaggerCreateQATopicComponent calls directly, so the view given to the
 * presenter always comes from the module's provideView.
 */
package com.ellevan.abcplus.modules.home.qatopic.create_topic;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CreateQATopicPresenterModule_ProvidesCreateTopicContractViewFactory implements Factory<CreateQATopicContract.View> {
  public final CreateQATopicPresenterModule module;

  public CreateQATopicPresenterModule_ProvidesCreateTopicContractViewFactory(
      CreateQATopicPresenterModule module) {
    this.module = module;
  }

  @Override
  public CreateQATopicContract.View get() {
    return provideCreateTopicContractView(module);
  }

  public static CreateQATopicPresenterModule_ProvidesCreateTopicContractViewFactory create(
      CreateQATopicPresenterModule module) {
    return new CreateQATopicPresenterModule_ProvidesCreateTopicContractViewFactory(module);
  }

  /**
   * Static so that callers without a factory instance can reach the module, such as
   * createPresenter in the component; get() routes through it too.
   */
  public static CreateQATopicContract.View provideCreateTopicContractView(
      CreateQATopicPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
