/*
 * Keeps one marker-only session in a private SharedPreferences file under fixed keys: an active
 * flag, the start time, the marker count, and the scores and per-device records as Gson JSON.
 * startSession writes an empty active state, saveActiveSession overwrites it on each change, and
 * endSession writes the final state marked inactive. loadSnapshot reads everything back into a
 * Snapshot, which copies the maps and substitutes empty ones for null input, so callers never
 * receive null maps. The public read and write methods are synchronized, so one instance never
 * interleaves a read with a write.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.markeronly;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Persists the marker-only session in SharedPreferences so it can be restored. */
final class OnlyMarkerSessionStore {

    public static final String PREFS_NAME = "only_marker_session";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_SESSION_START = "session_start";
    public static final String KEY_MARKER_COUNT = "marker_count";
    public static final String KEY_SCORES = "scores";
    public static final String KEY_MARKER_RECORDS = "marker_records";

    /**
     * Holds one read of the stored state; markerCount is clamped to 0 and both maps are copied, so
     * later changes to the caller's maps do not reach it.
     */
    public static final class Snapshot {
        public final boolean active;
        public final long sessionStart;
        public final int markerCount;
        public final LinkedHashMap<String, Integer> scores;
        public final LinkedHashMap<String, ArrayList<RecordBean>> records;

        public Snapshot(boolean active,
                 long sessionStart,
                 int markerCount,
                 LinkedHashMap<String, Integer> scores,
                 LinkedHashMap<String, ArrayList<RecordBean>> records) {
            this.active = active;
            this.sessionStart = sessionStart;
            this.markerCount = Math.max(0, markerCount);
            this.scores = scores == null
                    ? new LinkedHashMap<>()
                    : new LinkedHashMap<>(scores);
            this.records = copyRecordMap(records);
        }
    }

    public final SharedPreferences prefs;
    public final Gson gson = new Gson();
    /**
     * The TypeToken types keep the generic key and value types for Gson, so the JSON is read back
     * as LinkedHashMap instances with Integer and RecordBean values.
     */
    public final Type scoresType = new TypeToken<LinkedHashMap<String, Integer>>() {}.getType();
    public final Type recordsType = new TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {}.getType();

    public OnlyMarkerSessionStore(Context context) {
        // Uses the application context, so the store holds no reference to the service itself.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Resets the count, scores and records to empty for the new start time.
     */
    public synchronized void startSession(long sessionStart) {
        writeState(true, sessionStart, 0, new LinkedHashMap<>(), new LinkedHashMap<>());
    }

    public synchronized void saveActiveSession(long sessionStart,
                                               int markerCount,
                                               LinkedHashMap<String, Integer> scores,
                                               LinkedHashMap<String, ArrayList<RecordBean>> records) {
        writeState(true, sessionStart, markerCount, scores, records);
    }

    public synchronized void endSession(long sessionStart,
                                        int markerCount,
                                        LinkedHashMap<String, Integer> scores,
                                        LinkedHashMap<String, ArrayList<RecordBean>> records) {
        writeState(false, sessionStart, markerCount, scores, records);
    }

    /**
     * A parse failure leaves that map null, which Snapshot turns into an empty map; a missing flag
     * or number defaults to inactive or 0.
     */
    public synchronized Snapshot loadSnapshot() {
        LinkedHashMap<String, Integer> scores = null;
        try {
            scores = gson.fromJson(prefs.getString(KEY_SCORES, ""), scoresType);
        } catch (Exception ignored) {
            // Unreadable scores are treated as missing.
        }
        LinkedHashMap<String, ArrayList<RecordBean>> records = null;
        try {
            records = gson.fromJson(prefs.getString(KEY_MARKER_RECORDS, ""), recordsType);
        } catch (Exception ignored) {
            // Unreadable records are treated as missing.
        }
        return new Snapshot(
                prefs.getBoolean(KEY_ACTIVE, false),
                prefs.getLong(KEY_SESSION_START, 0L),
                prefs.getInt(KEY_MARKER_COUNT, 0),
                scores,
                records);
    }

    /**
     * Negative start times and counts are stored as 0, and records are copied before serializing;
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public final void writeState(boolean active,
                            long sessionStart,
                            int markerCount,
                            LinkedHashMap<String, Integer> scores,
                            LinkedHashMap<String, ArrayList<RecordBean>> records) {
        prefs.edit()
                .putBoolean(KEY_ACTIVE, active)
                .putLong(KEY_SESSION_START, Math.max(0L, sessionStart))
                .putInt(KEY_MARKER_COUNT, Math.max(0, markerCount))
                .putString(KEY_SCORES, gson.toJson(
                        scores == null ? new LinkedHashMap<String, Integer>() : scores, scoresType))
                .putString(KEY_MARKER_RECORDS, gson.toJson(copyRecordMap(records), recordsType))
                .apply();
    }

    public static LinkedHashMap<String, ArrayList<RecordBean>> copyRecordMap(
            LinkedHashMap<String, ArrayList<RecordBean>> records) {
        return deepCopyRecords(records);
    }

    /**
     * Builds a new map with a new list for each device and turns null lists into empty ones; the
     * RecordBean objects themselves are shared, not copied.
     */
    @NonNull public static LinkedHashMap<String, ArrayList<RecordBean>> deepCopyRecords(LinkedHashMap<String, ArrayList<RecordBean>> source) {
        LinkedHashMap<String, ArrayList<RecordBean>> copy = new LinkedHashMap<>();
        if (source == null || source.isEmpty()) return copy;
        for (String key : source.keySet()) {
            ArrayList<RecordBean> list = source.get(key);
            copy.put(key, list == null ? new ArrayList<>() : new ArrayList<>(list));
        }
        return copy;
    }
}
