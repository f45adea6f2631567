/*
 * Provides the view passed to the constructor, so the presenter's @Inject constructor receives it.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve

import dagger.Module
import dagger.Provides

@Module
class QARecieveAnswerListPresenterModule(private val listView: QARecieveAnswerListContract.View) {

    @Provides
    fun provideListView(): QARecieveAnswerListContract.View = listView
}
