/*
 * Keeps a map from caller-chosen keys to Link entries (file path, marker id, duration, sync time)
 * as one JSON string in its own SharedPreferences file. Every change loads the whole map with
 * getLinks, edits it and stores it back with saveLinks. Lookups go by key, by path, or by a
 * path-or-marker search that must hit exactly one entry.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SyncedMarkerVideoLinkStore {

    public static final String PREFS_NAME = "synced_marker_video_links";
    public static final String KEY_LINKS = "links";
    public static final Gson gson = new Gson();
    /**
     * Generic map type shared by every parse and serialise call, so entries come back as Link
     * objects rather than plain maps.
     */
    public static final Type linkMapType = new TypeToken<LinkedHashMap<String, Link>>() {
    }.getType();

    /**
     * An entry whose path is empty, or whose file no longer exists on disk, is reported as null
     * but stays stored.
     */
    @Nullable
    public static Link getLink(@NonNull Context context, @Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Link link = getLinks(context).get(key);
        if (link == null || TextUtils.isEmpty(link.path) || !new File(link.path).exists()) {
            return null;
        }
        return link;
    }

    public static void putLink(@NonNull Context context, @NonNull String key,
                               @NonNull String path, @Nullable String markerId,
                               long duration, long syncTime) {
        LinkedHashMap<String, Link> links = getLinks(context);
        Link link = new Link();
        link.path = path;
        // A null marker id is stored as an empty string. An existing key is overwritten and keeps
        // its position in the map order.
        link.markerId = markerId == null ? "" : markerId;
        link.duration = duration;
        link.syncTime = syncTime;
        links.put(key, link);
        saveLinks(context, links);
    }

    public static void removeLink(@NonNull Context context, @Nullable String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        LinkedHashMap<String, Link> links = getLinks(context);
        // Writes back only when the key was present, so removing an unknown key causes no
        // preference write.
        if (links.remove(key) != null) {
            saveLinks(context, links);
        }
    }

    /**
     * Scans entries in stored order and returns the first positive duration among links with
     * exactly this path. Links with the path but a zero or negative duration are skipped, and 0
     * means none was found.
     */
    public static long getDuration(@NonNull Context context, @Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        LinkedHashMap<String, Link> links = getLinks(context);
        for (Link link : links.values()) {
            if (link == null || !path.equals(link.path)) {
                continue;
            }
            if (link.duration > 0) {
                return link.duration;
            }
        }
        return 0;
    }

    /**
     * A non-empty path is the only criterion; markerId is used only when path is empty, and with
     * both empty nothing matches. Returns the key of the single match, or null when there are none
     * or more than one. Example: two links sharing the given markerId, with no path given, return
     * null.
     */
    public static String findUniqueKey(Context context, String markerId, String path) {
        LinkedHashMap<String, Link> links = getLinks(context);
        String resultKey = null;
        for (Map.Entry<String, Link> entry : links.entrySet()) {
            Link link = entry.getValue();
            if (link == null) {
                continue;
            }
            boolean matched = false;
            if (!TextUtils.isEmpty(path)) {
                matched = path.equals(link.path);
            } else if (!TextUtils.isEmpty(markerId)) {
                matched = markerId.equals(link.markerId);
            }
            if (matched) {
                if (resultKey != null) {
                    return null;
                }
                resultKey = entry.getKey();
            }
        }
        return resultKey;
    }

    /**
     * Clears the whole preference file, dropping every link.
     */
    public static void clear3(@NonNull Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * Never returns null. A missing, empty or unparsable value gives a new empty map, which
     * callers may modify and pass to saveLinks.
     */
    @NonNull
    public static LinkedHashMap<String, Link> getLinks(@NonNull Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = sp.getString(KEY_LINKS, "");
        if (TextUtils.isEmpty(json)) {
            return new LinkedHashMap<>();
        }
        try {
            LinkedHashMap<String, Link> links = gson.fromJson(json, linkMapType);
            return links == null ? new LinkedHashMap<>() : links;
        } catch (Exception ex) {
            return new LinkedHashMap<>();
        }
    }

    public static void saveLinks(@NonNull Context context,
                                 @NonNull LinkedHashMap<String, Link> links) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LINKS, gson.toJson(links, linkMapType))
                .apply();
    }

    /**
     * Plain fields filled and read by Gson. duration and syncTime are stored exactly as putLink
     * received them.
     */
    public static final class Link {
        public String path;
        public String markerId;
        public long duration;
        public long syncTime;
    }
}
