/*
 * Persists whether narration subtitles sit at the top or bottom of the video in the
 * "narration_style" SharedPreferences, through a lazily created singleton. Both the getter and the
 * setter map every value other than POSITION_TOP to POSITION_BOTTOM, so only those two values are
 * ever stored or returned.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.base.AppApplication;

/**
 * 旁白字幕在视频中的位置偏好。
 */
public final class NarrationSubtitlePosition {

    /** 字幕位置：视频顶部。 */
    public static final int POSITION_TOP = 0;
    /** 字幕位置：视频底部（默认）。 */
    public static final int POSITION_BOTTOM = 1;

    public static final String PREFS_NAME = "narration_style";
    public static final String KEY_POSITION = "subtitle_position";

    /**
     * Volatile, so double-checked locking in getInstance publishes a fully constructed instance.
     */
    public static volatile NarrationSubtitlePosition instance;

    public final SharedPreferences prefs;

    public static NarrationSubtitlePosition getInstance() {
        if (instance == null) {
            synchronized (NarrationSubtitlePosition.class) {
                if (instance == null) {
                    instance = new NarrationSubtitlePosition();
                }
            }
        }
        return instance;
    }

    public NarrationSubtitlePosition() {
        // Needs AppApplication's instance to exist before the first getInstance call.
        prefs = AppApplication.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getPosition() {
        // Any stored value other than 0 reads as bottom; for example, a stored 5 returns
        // POSITION_BOTTOM.
        return prefs.getInt(KEY_POSITION, POSITION_BOTTOM) == POSITION_TOP
                ? POSITION_TOP
                : POSITION_BOTTOM;
    }

    public void setPosition(int position) {
        prefs.edit()
                .putInt(KEY_POSITION, position == POSITION_TOP ? POSITION_TOP : POSITION_BOTTOM)
                .apply();
    }

    @NonNull
    public static String positionName(int position) {
        // Display label: anything not top is labelled as the video bottom.
        return position == POSITION_TOP ? "视频顶部" : "视频底部";
    }
}
