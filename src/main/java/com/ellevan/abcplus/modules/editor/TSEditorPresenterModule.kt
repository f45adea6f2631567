/*
 * Hands the editor's view, given at construction, to Dagger wherever TSEditorContract.View is
 * needed.
 */
package com.ellevan.abcplus.modules.editor

import dagger.Module
import dagger.Provides

@Module
class TSEditorPresenterModule(private val mView: TSEditorContract.View) {
    @Provides
    fun provideContractView(): TSEditorContract.View = mView
}
