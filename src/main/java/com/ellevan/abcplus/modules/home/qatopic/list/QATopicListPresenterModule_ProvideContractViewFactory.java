/*
 * Dagger-generated factory that asks the module for the contract view on each get call. The static
 * provideContractView checks the module's result with Preconditions, so a null view from the
 * module fails there instead of reaching the presenter.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class QATopicListPresenterModule_ProvideContractViewFactory implements Factory<QATopicListContract.View> {
  public final QATopicListPresenterModule module;

  public QATopicListPresenterModule_ProvideContractViewFactory(
      QATopicListPresenterModule module) {
    this.module = module;
  }

  @Override
  public QATopicListContract.View get() {
    return provideContractView(module);
  }

  public static QATopicListPresenterModule_ProvideContractViewFactory create(
      QATopicListPresenterModule module) {
    return new QATopicListPresenterModule_ProvideContractViewFactory(module);
  }

  public static QATopicListContract.View provideContractView(QATopicListPresenterModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideContractView());
  }
}
