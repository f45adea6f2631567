/*
 * Keeps running per-player basketball tallies built from manual event labels, stored as JSON in a
 * private SharedPreferences file behind a process-wide singleton. recordEvent parses the stored
 * payload for a session key, a folder key or both, bumps one player's counters and writes the
 * payload back. loadStats reads the session totals and falls back to the folder totals. The public
 * entry points are synchronized on the instance so these read-modify-write cycles do not
 * interleave.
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

public class SessionManualPlayerStatsStore {
    public static final String PREFS_NAME = "record_session_manual_player_stats";
    public static final String SESSION_PREFIX = "session_";
    public static final String FOLDER_PREFIX = "folder_";
    public static final Type payloadType = new TypeToken<Payload>() {
    }.getType();
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly constructed
     * store.
     */
    public static volatile SessionManualPlayerStatsStore instance;

    public final SharedPreferences prefs;
    public final Gson gson;

    public SessionManualPlayerStatsStore() {
        this.gson = new Gson();
        Context context = AppApplication.getAppInstance().getApplicationContext();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a store.
     */
    public static SessionManualPlayerStatsStore getInstance() {
        if (instance == null) {
            synchronized (SessionManualPlayerStatsStore.class) {
                if (instance == null) {
                    instance = new SessionManualPlayerStatsStore();
                }
            }
        }
        return instance;
    }

    /**
     * A non-positive sessionId or an empty folderPath leaves that key alone; with neither given,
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
     * Session data wins whenever it holds any player, and only an empty session result falls back
     * to the folder. For example, sessionId 0 with folder x reads folder_x, while sessionId 5 with
     * stored players returns session_5 and ignores the folder. The result is always a new list,
     * empty if neither key has data.
     */
    @NonNull
    public synchronized List<BasketballPlayerStats> loadStats(long sessionId, @Nullable String folderPath) {
        List<BasketballPlayerStats> sessionStats = sessionId > 0L
                ? readStats(sessionKey(sessionId))
                : new ArrayList<BasketballPlayerStats>();
        if (!sessionStats.isEmpty()) {
            return sessionStats;
        }
        if (!TextUtils.isEmpty(folderPath)) {
            return readStats(folderKey(folderPath));
        }
        return new ArrayList<BasketballPlayerStats>();
    }

    /**
     * With a positive sessionId and a folder path, the event is applied to both payloads, so
     * either key alone later yields the full totals. Events without a name or label are dropped.
     */
    public synchronized void recordEvent(long sessionId, @Nullable String folderPath, @NonNull String playerName,
                                         @NonNull String label) {
        if (TextUtils.isEmpty(playerName) || TextUtils.isEmpty(label)) {
            return;
        }
        if (sessionId <= 0L && TextUtils.isEmpty(folderPath)) {
            return;
        }
        if (sessionId > 0L) {
            recordEventToKey(sessionKey(sessionId), playerName, label);
        }
        if (!TextUtils.isEmpty(folderPath)) {
            recordEventToKey(folderKey(folderPath), playerName, label);
        }
    }

    /**
     * Players are matched by exact name, and the first event for a name creates its entry. This
     * method is not synchronized itself, so it relies on recordEvent holding the lock.
     */
    public final void recordEventToKey(@NonNull String key, @NonNull String playerName, @NonNull String label) {
        Payload payload = readPayload(key);
        BasketballPlayerStats stats = payload.players.get(playerName);
        if (stats == null) {
            stats = new BasketballPlayerStats(playerName);
            payload.players.put(playerName, stats);
        }
        applyEvent(stats, label);
        prefs.edit().putString(key, gson.toJson(payload)).apply();
    }

    /**
     * Matching is on the trimmed label, and unknown labels change nothing. For example, 3分 on a
     * new player gives score 3 and one each of pt3Made, pt3Attempts, shotMade and shotAttempts,
     * while 1分 adds only score 1 and pt1Made. 助攻 and 传球 both count as assists.
     */
    public final void applyEvent(@NonNull BasketballPlayerStats stats, @NonNull String label) {
        switch (label.trim()) {
            case "1分":
                stats.pt1Made++;
                stats.score += 1;
                break;
            case "2分":
                stats.pt2Made++;
                stats.pt2Attempts++;
                stats.shotMade++;
                stats.shotAttempts++;
                stats.score += 2;
                break;
            case "3分":
                stats.pt3Made++;
                stats.pt3Attempts++;
                stats.shotMade++;
                stats.shotAttempts++;
                stats.score += 3;
                break;
            case "助攻":
            case "传球":
                stats.assists++;
                break;
            case "失误":
                stats.turnovers++;
                break;
            case "抢断":
                stats.steals++;
                break;
            case "盖帽":
                stats.blocks++;
                break;
            case "篮板":
                stats.rebounds++;
                break;
            case "过人":
                stats.dribbles++;
                break;
            case "犯规":
                stats.fouls++;
                break;
            default:
                break;
        }
    }

    /**
     * Falls back to a new empty payload when the key is absent, the JSON is empty or unparseable,
     * or the map came back null, so callers can use players without null checks.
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
     * Returns fresh copies and skips null or nameless entries, so callers can change them without
     * affecting the stored payload.
     */
    @NonNull
    public final List<BasketballPlayerStats> readStats(@NonNull String key) {
        Payload payload = readPayload(key);
        ArrayList<BasketballPlayerStats> stats = new ArrayList<>();
        for (BasketballPlayerStats item : payload.players.values()) {
            if (item != null && !TextUtils.isEmpty(item.playerName)) {
                BasketballPlayerStats copy = new BasketballPlayerStats(item.playerName);
                accumulate(copy, item);
                stats.add(copy);
            }
        }
        return stats;
    }

    /**
     * Adds each listed counter of source onto target; a stats field missing here is dropped from
     * every copy made by readStats.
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

    /**
     * The distinct prefixes keep session and folder entries apart in one prefs file, for example
     * session_42 versus folder_/a/b.
     */
    @NonNull
    public final String sessionKey(long sessionId) {
        return SESSION_PREFIX + sessionId;
    }

    @NonNull
    public final String folderKey(@NonNull String folderPath) {
        return FOLDER_PREFIX + folderPath;
    }

    /**
     * Serialized root; the map, keyed by player name, is written under the JSON name a.
     */
    public static class Payload {
        @SerializedName("a")
        public Map<String, BasketballPlayerStats> players = new LinkedHashMap<>();

        private Payload() {
        }
    }
}
