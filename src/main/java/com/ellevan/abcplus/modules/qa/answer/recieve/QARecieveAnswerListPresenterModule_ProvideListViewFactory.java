/*
 * Asks the presenter module for the list view each time get is called. The static proxy lets a
 * component obtain the view without creating a factory object.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class QARecieveAnswerListPresenterModule_ProvideListViewFactory
        implements Factory<QARecieveAnswerListContract.View> {
    public final QARecieveAnswerListPresenterModule module;

    public QARecieveAnswerListPresenterModule_ProvideListViewFactory(
            QARecieveAnswerListPresenterModule module) {
        this.module = module;
    }

    public static QARecieveAnswerListPresenterModule_ProvideListViewFactory create(
            QARecieveAnswerListPresenterModule module) {
        return new QARecieveAnswerListPresenterModule_ProvideListViewFactory(module);
    }

    public static QARecieveAnswerListContract.View proxyProvideListView(
            QARecieveAnswerListPresenterModule instance) {
        // Both the static path and get end here, so the module's return value always passes
        // through Preconditions.checkNotNullFromProvides before reaching a presenter.
        return Preconditions.checkNotNullFromProvides(instance.provideListView());
    }

    @Override
    public QARecieveAnswerListContract.View get() {
        return proxyProvideListView(module);
    }
}
