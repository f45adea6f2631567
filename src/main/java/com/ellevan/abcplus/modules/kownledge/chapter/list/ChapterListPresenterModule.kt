/*
 * Dagger module that supplies the fragment passed in as the chapter list view.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list

import dagger.Module
import dagger.Provides

@Module
class ChapterListPresenterModule(private val mView: ChapterListContract.View) {
    @Provides
    fun provideContractView(): ChapterListContract.View = mView
}
