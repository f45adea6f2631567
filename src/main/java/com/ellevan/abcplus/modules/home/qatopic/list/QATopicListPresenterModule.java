/*
 * Dagger module that gives the graph the fragment passed to its constructor as the contract view,
 * which the presenter's injected constructor then receives.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import dagger.Provides;

/**
 * QA Topic List presenter module
 * inject to presenter
 */
@dagger.Module
public class QATopicListPresenterModule {
    public final QATopicListContract.View view;

    public QATopicListPresenterModule(QATopicListContract.View view) {
        this.view = view;
    }

    @Provides
    public QATopicListContract.View provideContractView() {
        return this.view;
    }
}
