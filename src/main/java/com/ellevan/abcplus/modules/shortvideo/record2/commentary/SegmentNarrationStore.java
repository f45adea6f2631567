/*
 * Maps segment keys to narration text in an in-memory HashMap mirrored into SharedPreferences. The
 * constructor loads every non-empty trimmed string entry from the prefs file, and later writes
 * update the map and the file together. A lookup tries the exact key first, then any stored key
 * that starts with the key plus "|", so text saved under a longer composite key is still found.
 * setNarration deletes all such prefixed keys before it stores or removes text under the plain
 * key.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已切片段 key → 解说文字（内存 + SharedPreferences 持久化）。
 */
public final class SegmentNarrationStore {

    public static final String PREFS_NAME = "segment_narration";

    public static volatile SegmentNarrationStore instance;

    public final HashMap<String, String> narrations = new HashMap<>();
    public final SharedPreferences prefs;

    public static SegmentNarrationStore getInstance() {
        if (instance == null) {
            synchronized (SegmentNarrationStore.class) {
                if (instance == null) {
                    instance = new SegmentNarrationStore();
                }
            }
        }
        return instance;
    }

    public SegmentNarrationStore() {
        prefs = AppApplication.getAppInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Non-string values are skipped, and text that is blank after trimming is not loaded.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                String text = ((String) entry.getValue()).trim();
                if (!TextUtils.isEmpty(text)) {
                    narrations.put(entry.getKey(), text);
                }
            }
        }
    }

    public boolean hasNarration(@Nullable String segmentKey) {
        return !TextUtils.isEmpty(getNarration(segmentKey));
    }

    @NonNull
    public String getNarration(@Nullable String segmentKey) {
        if (TextUtils.isEmpty(segmentKey)) {
            return "";
        }
        String exact = narrations.get(segmentKey);
        if (exact != null) {
            return exact;
        }
        // Prefix fallback: looking up "seg1" when only "seg1|x" is stored returns that text. When
        // several keys match, the one returned depends on HashMap iteration order.
        String prefix = segmentKey + "|";
        for (Map.Entry<String, String> entry : narrations.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                return entry.getValue();
            }
        }
        return "";
    }

    /**
     * A null iterable counts 0. A key that appears twice in the input is counted twice.
     */
    public int countNarrated(@Nullable Iterable<String> segmentKeys) {
        if (segmentKeys == null) {
            return 0;
        }
        int count = 0;
        for (String key : segmentKeys) {
            if (hasNarration(key)) {
                count++;
            }
        }
        return count;
    }

    public void setNarration(@Nullable String segmentKey, @Nullable String text) {
        if (TextUtils.isEmpty(segmentKey)) {
            return;
        }
        // Null and whitespace-only text both become empty, which removes the entry below.
        String value = text == null ? "" : text.trim();

        String prefix = segmentKey + "|";
        ArrayList<String> staleKeys = new ArrayList<>();
        for (String key : narrations.keySet()) {
            if (key.startsWith(prefix)) {
                staleKeys.add(key);
            }
        }
        // Prefixed keys are cleared from both the map and the prefs first, so afterwards this
        // segment resolves only through its exact key.
        if (!staleKeys.isEmpty()) {
            narrations.keySet().removeAll(staleKeys);
            SharedPreferences.Editor staleEditor = prefs.edit();
            for (String staleKey : staleKeys) {
                staleEditor.remove(staleKey);
            }
            staleEditor.apply();
        }

        // An empty value removes the exact key from both the map and the prefs instead of storing
        // an empty string.
        if (TextUtils.isEmpty(value)) {
            narrations.remove(segmentKey);
            prefs.edit().remove(segmentKey).apply();
            return;
        }
        narrations.put(segmentKey, value);
        prefs.edit().putString(segmentKey, value).apply();
    }
}
