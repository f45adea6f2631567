/*
 * Supplies the picker's fragment, given at construction, as ChooseAudioListContract.View for
 * injection.
 */
package com.ellevan.abcplus.modules.editor.audio

import dagger.Module
import dagger.Provides

@Module
class ChooseAudioListPresenterModule(private val mView: ChooseAudioListContract.View) {
    @Provides
    fun provideContractView(): ChooseAudioListContract.View = mView
}
