/*
 * Stores each session's match info and vlog settings as JSON strings in one private
 * SharedPreferences file. Each key is a prefix plus the session start time, e.g. "match_1000" and
 * "vlog_1000".
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.base.AppApplication;

public class AiReportPreferenceStore {
    public static final String PREF_NAME = "ai_report_vlog_preferences";
    public static final String MATCH_KEY_PREFIX = "match_";
    public static final String VLOG_KEY_PREFIX = "vlog_";

    public final SharedPreferences preferences;

    public AiReportPreferenceStore() {
        preferences = AppApplication.getAppInstance()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Non-positive start times are ignored. Both keys are removed in one edit, and apply() writes
     * to disk in the background.
     */
    public void removeSession(long sessionStartTime) {
        if (sessionStartTime <= 0L) {
            return;
        }
        preferences.edit()
                .remove(MATCH_KEY_PREFIX + sessionStartTime)
                .remove(VLOG_KEY_PREFIX + sessionStartTime)
                .apply();
    }

    @NonNull
    public AiMatchInfo getMatchInfo(long sessionStartTime) {
        // A missing key yields "", which AiMatchInfo.fromJson turns into an all-empty instance.
        return AiMatchInfo.fromJson(preferences.getString(MATCH_KEY_PREFIX + sessionStartTime, ""));
    }

    @NonNull
    public AiVlogConfig getVlogConfig(long sessionStartTime) {
        return AiVlogConfig.fromJson(preferences.getString(VLOG_KEY_PREFIX + sessionStartTime, ""));
    }

    public void saveMatchInfo(long sessionStartTime, @NonNull AiMatchInfo matchInfo) {
        // Overwrites any earlier value for the session. apply() writes to disk asynchronously, but
        // later reads in this process see the new value at once.
        preferences.edit()
                .putString(MATCH_KEY_PREFIX + sessionStartTime, matchInfo.toJson())
                .apply();
    }

    public void saveVlogConfig(long sessionStartTime, @NonNull AiVlogConfig config) {
        preferences.edit()
                .putString(VLOG_KEY_PREFIX + sessionStartTime, config.toJson())
                .apply();
    }
}
