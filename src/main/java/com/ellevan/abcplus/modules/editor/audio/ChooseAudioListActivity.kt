/*
 * Hosts ChooseAudioListFragment as the audio picker screen. Before use, it injects its presenter
 * through a component built from the app component and a module that wraps the fragment as the
 * view. The fragment returns the choice in the result intent.
 */
package com.ellevan.abcplus.modules.editor.audio

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

/**
 * Picks one audio file; its path comes back under BUNDLE_AUDIO_PATH.
 */
class ChooseAudioListActivity : TSActivity<ChooseAudioListPresenter, ChooseAudioListFragment>() {

    override fun getFragment(): ChooseAudioListFragment = ChooseAudioListFragment()

    override fun componentInject() {
        DaggerChooseAudioListPresenterComponent
            .builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .presenterModule(ChooseAudioListPresenterModule(mContanierFragment))
            .build()
            .inject(this)
    }

    companion object {
        const val BUNDLE_AUDIO_PATH = "bundle_audio_path"
    }
}
