/*
 * Shows the audio titles the presenter finds and returns the path of the one tapped. initData asks
 * the presenter to load. showAudios builds the list from the titles, while the tap handler reads
 * the path at the same position of the same list, so the two stay aligned. A tap sets RESULT_OK
 * with the path under BUNDLE_AUDIO_PATH and closes the screen; an empty result shows the empty
 * view.
 */
package com.ellevan.abcplus.modules.editor.audio

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import com.ellevan.abcplus.R
import com.evratix.baseproject.base.TSFragment
import kotlinx.android.synthetic.main.fragment_choose_audio_list.*

class ChooseAudioListFragment : TSFragment<ChooseAudioListContract.Presenter>(), ChooseAudioListContract.View {

    override fun getBodyLayoutId(): Int = R.layout.fragment_choose_audio_list

    override fun setCenterTitle(): String = getString(R.string.choose_audio)

    override fun initView(rootView: View) {
        super.initView(rootView)
    }

    override fun initData() {
        mPresenter.loadAudios()
    }

    override fun showAudios(audios: List<Pair<String, String>>) {
        lv_audio.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, audios.map { it.first })
        lv_audio.emptyView = tv_audio_empty
        lv_audio.setOnItemClickListener { _, _, position, _ ->
            mActivity.setResult(Activity.RESULT_OK, Intent().putExtra(ChooseAudioListActivity.BUNDLE_AUDIO_PATH, audios[position].second))
            mActivity.finish()
        }
    }
}
