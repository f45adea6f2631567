package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.ellevan.abcplus.modules.shortvideo.record2.report.AiVlogConfig;
import com.fenrerix.shortvideo.media.VideoInfo;

/**
 * Captures the dialog's views and values when it is built and hands them, with the clicked view,
 * to LocalVideoSelectFragment.onAiVlogConfirmClick. The edit texts and spinner are held as views,
 * not as snapshots of their contents.
 */
public final class LocalVideoSubmitListener implements View.OnClickListener {
    public final LocalVideoSelectFragment fragment;
    public final EditText editText;
    public final AiVlogConfig aiVlogConfig;
    public final EditText editText2;
    public final Spinner spinner;
    public final int[] optionValues;
    public final String[] optionNames;
    public final long value;
    public final Dialog dialog;
    public final VideoInfo videoInfo;

    public LocalVideoSubmitListener(LocalVideoSelectFragment fragment, EditText editText, AiVlogConfig aiVlogConfig, EditText editText2, Spinner spinner, int[] optionValues, String[] optionNames, long value, Dialog dialog, VideoInfo videoInfo) {
        this.fragment = fragment;
        this.editText = editText;
        this.aiVlogConfig = aiVlogConfig;
        this.editText2 = editText2;
        this.spinner = spinner;
        this.optionValues = optionValues;
        this.optionNames = optionNames;
        this.value = value;
        this.dialog = dialog;
        this.videoInfo = videoInfo;
    }

    @Override
    public final void onClick(View view) {
        // Every field is passed through without null checks.
        LocalVideoSelectFragment.onAiVlogConfirmClick(this.fragment, this.editText, this.aiVlogConfig, this.editText2, this.spinner, this.optionValues, this.optionNames, this.value, this.dialog, this.videoInfo, view);
    }
}
