/*
 * loadAudios queries the media store's external audio table for title and file path, sorted by
 * title. It reads columns 0 and 1 in projection order and turns null values into empty strings.
 * use closes the cursor, and a null cursor still shows an empty list. The query runs on the
 * calling thread.
 */
package com.ellevan.abcplus.modules.editor.audio

import android.provider.MediaStore
import com.ellevan.abcplus.base.AppBasePresenter
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

/**
 * Lists the audio files of the phone (title and path) for the editor to choose from.
 */
@FragmentScoped
class ChooseAudioListPresenter @Inject constructor(rootView: ChooseAudioListContract.View) :
    AppBasePresenter<ChooseAudioListContract.View>(rootView), ChooseAudioListContract.Presenter {

    override fun loadAudios() {
        val audios = ArrayList<Pair<String, String>>()
        mContext.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA), null, null,
            MediaStore.Audio.Media.TITLE)?.use { cursor ->
            while (cursor.moveToNext()) {
                audios.add(Pair(cursor.getString(0) ?: "", cursor.getString(1) ?: ""))
            }
        }
        mRootView.showAudios(audios)
    }
}
