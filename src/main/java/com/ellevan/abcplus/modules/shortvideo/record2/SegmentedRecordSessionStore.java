/*
 * Stores one in-progress segmented recording in a private SharedPreferences file so it can be
 * resumed. saveSession writes every field plus an active flag, loadSession turns them back into an
 * immutable Session or null, and clear wipes the file. All writes use commit, so they finish
 * before the call returns.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SegmentedRecordSessionStore {

    /**
     * Read-only snapshot of a stored session. sportScene is never null.
     */
    public static final class Session {

        @NonNull
        public final String folderName;
        public final long sessionStartMs;
        public final int nextPartIndex;
        public final long recordedDurationMs;
        @NonNull
        public final String sportScene;

        private Session(@NonNull String folderName, long sessionStartMs, int nextPartIndex,
                long recordedDurationMs, @Nullable String sportScene) {
            this.folderName = folderName;
            this.sessionStartMs = sessionStartMs;
            this.nextPartIndex = nextPartIndex;
            this.recordedDurationMs = recordedDurationMs;
            this.sportScene = sportScene == null ? "" : sportScene;
        }
    }

    public static final String PREFS_NAME = "segmented_record_session";

    public static final String KEY_ACTIVE = "active";

    public static final String KEY_FOLDER_NAME = "folder_name";

    public static final String KEY_SESSION_START_TIME = "session_start_time";

    public static final String KEY_NEXT_PART_INDEX = "next_part_index";

    public static final String KEY_RECORDED_DURATION_MS = "recorded_duration_ms";

    public static final String KEY_SPORT_SCENE = "sport_scene";

    public static void clear(@NonNull Context context) {
        // Removes every key, including the active flag, in one synchronous write.
        preferences(context).edit().clear().commit();
    }

    public static boolean hasActiveSession(@NonNull Context context) {
        // Goes through loadSession, so checking can also delete an invalid record.
        return loadSession(context) != null;
    }

    @Nullable
    public static Session loadSession(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        // An inactive store returns null without reading any other key.
        if (!preferences.getBoolean(KEY_ACTIVE, false)) {
            return null;
        }
        String folderName = preferences.getString(KEY_FOLDER_NAME, "");
        long sessionStartTime = preferences.getLong(KEY_SESSION_START_TIME, 0L);
        // A record without a folder or a positive start time is wiped, so later loads return null
        // at the active check.
        if (TextUtils.isEmpty(folderName) || sessionStartTime <= 0L) {
            clear(context);
            return null;
        }
        // Negative counters read from storage are clamped to 0.
        return new Session(folderName, sessionStartTime,
                Math.max(0, preferences.getInt(KEY_NEXT_PART_INDEX, 0)),
                Math.max(0L, preferences.getLong(KEY_RECORDED_DURATION_MS, 0L)),
                preferences.getString(KEY_SPORT_SCENE, ""));
    }

    @NonNull
    public static SharedPreferences preferences(@NonNull Context context) {
        // Uses the application context, so every caller reaches the same file and no activity is
        // held.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveSession(@NonNull Context context, @NonNull String folderName,
            long sessionStartTime, int nextPartIndex, long recordedDurationMs,
            @Nullable String sportScene) {
        // Invalid input is ignored silently, and any existing record stays as it was.
        if (TextUtils.isEmpty(folderName) || sessionStartTime <= 0L) {
            return;
        }
        // All fields go in one commit. Negatives are clamped to 0 and a null scene is stored as an
        // empty string, matching what loadSession reads back.
        preferences(context).edit()
                .putBoolean(KEY_ACTIVE, true)
                .putString(KEY_FOLDER_NAME, folderName)
                .putLong(KEY_SESSION_START_TIME, sessionStartTime)
                .putInt(KEY_NEXT_PART_INDEX, Math.max(0, nextPartIndex))
                .putLong(KEY_RECORDED_DURATION_MS, Math.max(0L, recordedDurationMs))
                .putString(KEY_SPORT_SCENE, sportScene == null ? "" : sportScene)
                .commit();
    }
}
