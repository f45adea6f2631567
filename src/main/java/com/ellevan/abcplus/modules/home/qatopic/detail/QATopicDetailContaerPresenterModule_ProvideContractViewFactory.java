/*
 * Exposes the detail container view held by QATopicDetailContaerPresenterModule as a Factory;
 * DaggerQATopicDetailConaterComponent uses it as the first provider in its chain. get() delegates
 * to the static helper, which asks the module's provideView each time.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class QATopicDetailContaerPresenterModule_ProvideContractViewFactory implements Factory<QATopicDetailContanerContract.View> {
  public final QATopicDetailContaerPresenterModule module;

  public QATopicDetailContaerPresenterModule_ProvideContractViewFactory(
      QATopicDetailContaerPresenterModule module) {
    this.module = module;
  }

  @Override
  public QATopicDetailContanerContract.View get() {
    return provideContractView(module);
  }

  public static QATopicDetailContaerPresenterModule_ProvideContractViewFactory create(
      QATopicDetailContaerPresenterModule module) {
    return new QATopicDetailContaerPresenterModule_ProvideContractViewFactory(module);
  }

  /**
   * Runs each time a presenter is constructed in the detail graph, so the view returned is
   * whatever provideView yields at that point.
   */
  public static QATopicDetailContanerContract.View provideContractView(
      QATopicDetailContaerPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideView());
  }
}
