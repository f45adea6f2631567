/*
 * Persists AI battle reports for recording sessions through a GreenDAO-backed DAO and rebuilds
 * stored rows into in-memory results. save() flattens an AiBattleReportResult into an
 * AiBattleReportEntity and writes battle items and player stats together as one JSON payload. The
 * load methods pick the newest matching row and rebuild it through toCachedReport(), which can
 * also read rows that hold only a bare item list. Access goes through a lazily created singleton,
 * and every public method that touches the DAO is synchronized on that instance, so calls made
 * through it run one at a time.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AiBattleReportEntity;
import com.ellevan.abcplus.data.source.local.AiBattleReportEntityGreenDaoImpl;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AiBattleReportRepository {
    /**
     * Captures the generic List<BattleReportItem> type through an anonymous TypeToken subclass, so
     * Gson can deserialise the bare-array format into typed items rather than generic maps.
     */
    public static final Type BATTLE_REPORT_LIST_TYPE =
            new TypeToken<List<BattleReportItem>>() {
            }.getType();

    /**
     * Volatile so that the double-checked locking in getInstance() hands other threads a fully
     * constructed repository.
     */
    public static volatile AiBattleReportRepository instance;

    /**
     * Created once in the constructor from the application instance and used by all the
     * synchronized methods.
     */
    public final AiBattleReportEntityGreenDaoImpl dao;
    public final Gson gson = new Gson();

    /**
     * Pairs a rebuilt result with the transcript digest stored in the same row.
     */
    public static class CachedAiBattleReport {
        public final String digest;
        public final AiBattleReportResult result;

        public CachedAiBattleReport(String digest, AiBattleReportResult result) {
            this.digest = digest;
            this.result = result;
        }

        public String getDigest() {
            return digest;
        }

        public AiBattleReportResult getResult() {
            return result;
        }
    }

    /**
     * Storage shape of the timeline JSON column, e.g. {"a":[...],"b":[...]}. Gson can still
     * instantiate it through the private no-arg constructor, and save() can call that constructor
     * because it is inside the outer class.
     */
    public static class PersistedReportPayload {
        // JSON keys as stored in the timeline JSON.
        @SerializedName("a")
        public List<BattleReportItem> battleItems;
        @SerializedName("b")
        public List<BasketballPlayerStats> playerStats;

        private PersistedReportPayload() {
        }
    }

    /**
     * The application instance must already exist, because the DAO is built from it when the
     * singleton is first created.
     */
    public AiBattleReportRepository() {
        dao = new AiBattleReportEntityGreenDaoImpl(AppApplication.getAppInstance());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a repository.
     */
    public static AiBattleReportRepository getInstance() {
        if (instance == null) {
            synchronized (AiBattleReportRepository.class) {
                if (instance == null) {
                    instance = new AiBattleReportRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null only for a null entity. Otherwise it always returns a report, with empty lists
     * when the timeline JSON is blank or cannot be read.
     */
    @Nullable
    public final CachedAiBattleReport toCachedReport(@Nullable AiBattleReportEntity entity) {
        if (entity == null) {
            return null;
        }
        List<BattleReportItem> battleItems = new ArrayList<>();
        List<BasketballPlayerStats> playerStats = new ArrayList<>();
        if (!TextUtils.isEmpty(entity.getTimelineJson())) {
            try {
                // Reads the object form holding both lists first. If the stored value is a bare
                // JSON array, Gson throws here because it expects an object, and the catch below
                // retries the array form. Nothing is added to the lists until a parse succeeds, so
                // the fallback starts from empty lists.
                PersistedReportPayload payload = gson.fromJson(
                        entity.getTimelineJson(),
                        PersistedReportPayload.class
                );
                if (payload != null) {
                    if (payload.battleItems != null) {
                        battleItems.addAll(payload.battleItems);
                    }
                    if (payload.playerStats != null) {
                        playerStats.addAll(payload.playerStats);
                    }
                }
            } catch (Exception ignored) {
                // The array form holds only battle items, so player stats stay empty. If this
                // parse also fails, the report keeps both lists empty rather than failing.
                try {
                    List<BattleReportItem> legacyBattleItems = gson.fromJson(
                            entity.getTimelineJson(),
                            BATTLE_REPORT_LIST_TYPE
                    );
                    if (legacyBattleItems != null) {
                        battleItems.addAll(legacyBattleItems);
                    }
                } catch (Exception ignoredToo) {
                }
            }
        }

        // The summary goes through normalizeText on load as well; a null or empty summary becomes
        // "".
        AiBattleReportResult result = new AiBattleReportResult(
                AiReportTextNormalizer.normalizeText(entity.getSummaryText()),
                entity.getProvider(),
                entity.getModelName(),
                entity.getRemote(),
                entity.getUpdatedAt(),
                battleItems,
                playerStats
        );
        return new CachedAiBattleReport(entity.getTranscriptDigest(), result);
    }

    public synchronized void deleteBySessionStart(long sessionStartTime) {
        // A non-positive start time leaves the table untouched.
        if (sessionStartTime <= 0) {
            return;
        }
        dao.deleteBySessionStartTime(sessionStartTime);
    }

    public synchronized void deleteBySessionFolder(@Nullable String sessionFolderPath) {
        // A null or empty path returns early and never reaches the DAO's path-based delete.
        if (TextUtils.isEmpty(sessionFolderPath)) {
            return;
        }
        dao.deleteBySourceVideoPath(sessionFolderPath);
    }

    @Nullable
    public synchronized CachedAiBattleReport loadBySessionStart(long sessionStartTime) {
        // Unlike loadBySessionStartAndFolder, there is no positive check here; it returns the
        // DAO's latest row for this exact value, or null.
        return toCachedReport(dao.getLatestBySessionStartTime(sessionStartTime));
    }

    @Nullable
    public synchronized CachedAiBattleReport loadBySessionStartAndFolder(long sessionStartTime,
                                                                         @Nullable String videoPath) {
        // The lookup falls back from the most specific query to the least: start time plus path,
        // then path alone, then start time alone, and the last only when it is positive. For
        // example, if the path is valid but the row was saved under a different start time, the
        // second query finds it.
        AiBattleReportEntity entity = null;
        if (!TextUtils.isEmpty(videoPath)) {
            entity = dao.getLatestBySessionStartTimeAndPath(sessionStartTime, videoPath);
            if (entity == null) {
                entity = dao.getLatestBySourceVideoPath(videoPath);
            }
        }
        if (entity == null && sessionStartTime > 0) {
            entity = dao.getLatestBySessionStartTime(sessionStartTime);
        }
        return toCachedReport(entity);
    }

    @NonNull
    public final String truncate(@Nullable String value, int maxLength) {
        // A null or empty value gives "". Otherwise the value is trimmed first and then cut to
        // maxLength characters, e.g. "  abc  " with maxLength 2 gives "ab".
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String trimmed = value.trim();
        if (trimmed.length() <= maxLength) {
            return trimmed;
        }
        return trimmed.substring(0, maxLength);
    }

    public synchronized void save(long sessionStartTime,
                                  @Nullable String sessionFolderName,
                                  @Nullable String sourceVideoPath,
                                  @NonNull String digest,
                                  @NonNull AiBattleReportResult result) {
        AiBattleReportEntity entity = new AiBattleReportEntity();
        long now = System.currentTimeMillis();
        // The uid joins the start time and the digest's hash, e.g. start 1000 and hash 42 give
        // "1000_42". Saving again with the same session and digest therefore produces the same uid
        // for insertOrReplace.
        entity.setReportUid(sessionStartTime + "_" + digest.hashCode());
        entity.setSessionStartTime(sessionStartTime);
        entity.setSessionFolderName(sessionFolderName);
        entity.setSourceVideoPath(sourceVideoPath);
        entity.setTranscriptDigest(digest);
        entity.setProvider(result.getProvider());
        entity.setModelName(result.getModelName());
        // The stored summary is normalised, trimmed and capped at 260 characters; text beyond that
        // is not kept.
        entity.setSummaryText(truncate(AiReportTextNormalizer.normalizeText(result.getSummaryText()), 260));
        PersistedReportPayload payload = new PersistedReportPayload();
        payload.battleItems = result.getBattleItems();
        payload.playerStats = result.getPlayerStats();
        // Both lists go into one JSON string in the shape that toCachedReport tries first.
        entity.setTimelineJson(gson.toJson(payload));
        // Only battle items are counted; player stats do not affect this number.
        entity.setTimelineCount(result.getBattleItems().size());
        entity.setRemote(result.isRemote());
        // Created and updated times are both set to now, because each save builds a fresh entity
        // and carries no earlier creation time over.
        entity.setCreatedAt(now);
        entity.setUpdatedAt(now);
        dao.insertOrReplace(entity);
    }
}
