/*
 * A Dagger module that supplies the container fragment passed in as the detail presenter's view.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import dagger.Module
import dagger.Provides

@Module
class QATopicDetailContaerPresenterModule(val mView: QATopicDetailContanerContract.View) {

    @Provides
    fun provideView(): QATopicDetailContanerContract.View = mView
}
