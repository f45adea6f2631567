/*
 * Holds the AI vlog dialog's widgets, option arrays, session start time, dialog and selected
 * video, so that a click on the confirm control can pass all of them to
 * LocalVideoSelectFragment.onAiVlogConfirmClick. The listener keeps no state of its own beyond
 * these references, which are set once in the constructor.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellevan.abcplus.modules.shortvideo.record2.report.AiVlogConfig;
import com.fenrerix.shortvideo.media.VideoInfo;

public final class LocalVideoSubmitListener implements View.OnClickListener {
    public final LocalVideoSelectFragment fragment;
    public final EditText titleEdit;
    public final AiVlogConfig aiVlogConfig;
    public final EditText subtitleEdit;
    public final Spinner spinner;
    public final int[] optionValues;
    public final String[] optionNames;
    public final long sessionStart;
    public final Dialog dialog;
    public final VideoInfo videoInfo;

    /**
     * The edit texts and spinner are stored as widgets, not as their text or selection, so the
     * handler receives the live views at click time rather than values copied when the listener
     * was built.
     */
    public LocalVideoSubmitListener(LocalVideoSelectFragment fragment, EditText titleEdit, AiVlogConfig aiVlogConfig, EditText subtitleEdit, Spinner spinner, int[] optionValues, String[] optionNames, long sessionStart, Dialog dialog, VideoInfo videoInfo) {
        this.fragment = fragment;
        this.titleEdit = titleEdit;
        this.aiVlogConfig = aiVlogConfig;
        this.subtitleEdit = subtitleEdit;
        this.spinner = spinner;
        this.optionValues = optionValues;
        this.optionNames = optionNames;
        this.sessionStart = sessionStart;
        this.dialog = dialog;
        this.videoInfo = videoInfo;
    }

    @Override
    public final void onClick(View view) {
        // The arguments must stay in the same order as the static handler's parameters, with the
        // clicked view passed last.
        LocalVideoSelectFragment.onAiVlogConfirmClick(this.fragment, this.titleEdit, this.aiVlogConfig, this.subtitleEdit, this.spinner, this.optionValues, this.optionNames, this.sessionStart, this.dialog, this.videoInfo, view);
    }
}
