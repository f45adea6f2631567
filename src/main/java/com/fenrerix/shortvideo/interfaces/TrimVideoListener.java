package com.fenrerix.shortvideo.interfaces;

/** Follows one trim: started, finished with the output path, or cancelled. */
public interface TrimVideoListener {
    void onStartTrim();

    void onFinishTrim(String url);

    void onCancel();
}
