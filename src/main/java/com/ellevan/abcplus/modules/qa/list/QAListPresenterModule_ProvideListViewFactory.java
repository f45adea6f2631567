/*
 * Turns QAListPresenterModule into a Factory of the list contract view. Both get() and the static
 * provideListView end in the module's provideListView, with the result passed through
 * Preconditions.checkNotNullFromProvides. DaggerQAListComponent uses this factory as the view source for the presenter.
 */
package com.ellevan.abcplus.modules.qa.list;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class QAListPresenterModule_ProvideListViewFactory implements Factory<QAListContract.View> {
  public final QAListPresenterModule module;

  public QAListPresenterModule_ProvideListViewFactory(QAListPresenterModule module) {
    this.module = module;
  }

  @Override
  public QAListContract.View get() {
    return provideListView(module);
  }

  public static QAListPresenterModule_ProvideListViewFactory create(QAListPresenterModule module) {
    return new QAListPresenterModule_ProvideListViewFactory(module);
  }

  public static QAListContract.View provideListView(QAListPresenterModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideListView());
  }
}
