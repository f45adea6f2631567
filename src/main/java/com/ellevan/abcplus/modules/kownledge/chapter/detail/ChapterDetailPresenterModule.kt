/*
 * Hands Dagger the view instance given at construction, so the presenter's constructor can be
 * injected with it.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import dagger.Module
import dagger.Provides

@Module
class ChapterDetailPresenterModule(private val mView: ChapterDetailContract.View) {
    @Provides
    fun provideView(): ChapterDetailContract.View {
        return mView
    }
}
