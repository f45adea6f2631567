/*
 * Stores per-clip basketball player stats as JSON in a private SharedPreferences file behind a
 * process-wide singleton, keyed by session, by folder or by both. saveStats replaces one clip's
 * list inside each target key's payload. loadStats sums every clip's list per player name,
 * preferring session data and falling back to the folder. Because clips are stored separately and
 * overwritten by clipKey, saving the same clip again replaces its earlier numbers instead of
 * adding to them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SessionPlayerStatsStore {
    public static final String PREFS_NAME = "record_session_player_stats";
    public static final String SESSION_PREFIX = "session_";
    public static final String FOLDER_PREFIX = "folder_";
    public static final Type payloadType = new TypeToken<Payload>() {
    }.getType();
    /**
     * volatile for the double-checked locking in getInstance.
     */
    public static volatile SessionPlayerStatsStore instance;

    public final SharedPreferences prefs;
    public final Gson gson;

    public SessionPlayerStatsStore() {
        this.gson = new Gson();
        Context context = AppApplication.getAppInstance().getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SessionPlayerStatsStore getInstance() {
        if (instance == null) {
            synchronized (SessionPlayerStatsStore.class) {
                if (instance == null) {
                    instance = new SessionPlayerStatsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Drops every clip stored under the session key, the folder key or both; with neither given,
     * nothing is applied.
     */
    public synchronized void clear(long sessionId, @Nullable String folderPath) {
        SharedPreferences.Editor editor = prefs.edit();
        boolean changed = false;
        if (sessionId > 0L) {
            editor.remove(sessionKey(sessionId));
            changed = true;
        }
        if (!TextUtils.isEmpty(folderPath)) {
            editor.remove(folderKey(folderPath));
            changed = true;
        }
        if (changed) {
            editor.apply();
        }
    }

    /**
     * Returns merged totals for the session if any player has data there, otherwise for the
     * folder. A non-positive sessionId goes straight to the folder, and having neither key gives
     * an empty list.
     */
    @NonNull
    public synchronized List<BasketballPlayerStats> loadStats(long sessionId, @Nullable String folderPath) {
        List<BasketballPlayerStats> sessionStats = sessionId > 0L
                ? readMergedStats(sessionKey(sessionId))
                : new ArrayList<BasketballPlayerStats>();
        if (!sessionStats.isEmpty()) {
            return sessionStats;
        }
        if (!TextUtils.isEmpty(folderPath)) {
            return readMergedStats(folderKey(folderPath));
        }
        return new ArrayList<BasketballPlayerStats>();
    }

    /**
     * Requires a clipKey and at least one target key. With both keys, the same list is stored
     * under each, so either identifier later yields the full merge.
     */
    public synchronized void saveStats(long sessionId, @Nullable String folderPath, @NonNull String clipKey,
                                       @NonNull List<BasketballPlayerStats> stats) {
        if (TextUtils.isEmpty(clipKey) || (sessionId <= 0L && TextUtils.isEmpty(folderPath))) {
            return;
        }
        if (sessionId > 0L) {
            saveStatsToKey(sessionKey(sessionId), clipKey, stats);
        }
        if (!TextUtils.isEmpty(folderPath)) {
            saveStatsToKey(folderKey(folderPath), clipKey, stats);
        }
    }

    /**
     * Any earlier list under the same clipKey is replaced wholesale, while clips under other keys
     * are kept.
     */
    public final void saveStatsToKey(@NonNull String key, @NonNull String clipKey,
                                     @NonNull List<BasketballPlayerStats> stats) {
        Payload payload = readPayload(key);
        payload.players.put(clipKey, copyStats(stats));
        prefs.edit().putString(key, gson.toJson(payload)).apply();
    }

    /**
     * Builds the stored list by accumulating onto new objects and drops null or nameless entries.
     * Duplicate names are kept as separate entries and are summed together again by
     * readMergedStats.
     */
    @NonNull
    public final List<BasketballPlayerStats> copyStats(@NonNull List<BasketballPlayerStats> stats) {
        ArrayList<BasketballPlayerStats> copy = new ArrayList<>();
        for (BasketballPlayerStats item : stats) {
            if (item != null && !TextUtils.isEmpty(item.playerName)) {
                BasketballPlayerStats next = new BasketballPlayerStats(item.playerName);
                accumulate(next, item);
                copy.add(next);
            }
        }
        return copy;
    }

    /**
     * Sums all clips per player name, in the order each name first appears. For example, clip A
     * with a player at score 4 and clip B with the same name at score 2 merge into one entry with
     * score 6. Null clip lists and nameless entries are skipped.
     */
    @NonNull
    public final List<BasketballPlayerStats> readMergedStats(@NonNull String key) {
        Payload payload = readPayload(key);
        LinkedHashMap<String, BasketballPlayerStats> merged = new LinkedHashMap<>();
        for (List<BasketballPlayerStats> clipStats : payload.players.values()) {
            if (clipStats == null) {
                continue;
            }
            for (BasketballPlayerStats item : clipStats) {
                if (item == null || TextUtils.isEmpty(item.playerName)) {
                    continue;
                }
                BasketballPlayerStats stats = merged.get(item.playerName);
                if (stats == null) {
                    stats = new BasketballPlayerStats(item.playerName);
                    merged.put(item.playerName, stats);
                }
                accumulate(stats, item);
            }
        }
        return new ArrayList<>(merged.values());
    }

    /**
     * Missing, empty or unparseable JSON, or a null map, yields a new empty payload, so the next
     * save starts over from that clip alone.
     */
    @NonNull
    public final Payload readPayload(@NonNull String key) {
        String json = prefs.getString(key, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                Payload parsed = gson.fromJson(json, payloadType);
                if (parsed != null && parsed.players != null) {
                    return parsed;
                }
            } catch (Exception ignored) {
            }
        }
        return new Payload();
    }

    /**
     * Used both to copy and to merge, so a counter not listed here is neither stored nor summed.
     */
    public final void accumulate(@NonNull BasketballPlayerStats target, @NonNull BasketballPlayerStats source) {
        target.score += source.score;
        target.shotMade += source.shotMade;
        target.shotAttempts += source.shotAttempts;
        target.rebounds += source.rebounds;
        target.assists += source.assists;
        target.steals += source.steals;
        target.blocks += source.blocks;
        target.dribbles += source.dribbles;
        target.pt2Made += source.pt2Made;
        target.pt2Attempts += source.pt2Attempts;
        target.pt3Made += source.pt3Made;
        target.pt3Attempts += source.pt3Attempts;
        target.pt1Made += source.pt1Made;
        target.turnovers += source.turnovers;
        target.fouls += source.fouls;
    }

    @NonNull
    public final String sessionKey(long sessionId) {
        return SESSION_PREFIX + sessionId;
    }

    @NonNull
    public final String folderKey(@NonNull String folderPath) {
        return FOLDER_PREFIX + folderPath;
    }

    /**
     * Serialized root; each clipKey maps to that clip's list, written under the JSON name a.
     */
    public static class Payload {
        @SerializedName("a")
        public Map<String, List<BasketballPlayerStats>> players = new LinkedHashMap<>();

        private Payload() {
        }
    }
}
