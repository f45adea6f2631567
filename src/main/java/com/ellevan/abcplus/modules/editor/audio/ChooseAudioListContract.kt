package com.ellevan.abcplus.modules.editor.audio

import com.evratix.common.mvp.i.IBasePresenter
import com.evratix.common.mvp.i.IBaseView

interface ChooseAudioListContract {
    interface View : IBaseView<Presenter> {
        /**
         * The audio files found, as title and path pairs.
         */
        fun showAudios(audios: List<Pair<String, String>>)
    }

    interface Presenter : IBasePresenter {
        fun loadAudios()
    }
}
