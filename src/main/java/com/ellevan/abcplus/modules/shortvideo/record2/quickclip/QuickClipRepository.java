/*
 * Stores quick-clip sessions and their clip markers through two DAOs. Each marker row holds
 * queryable columns plus a Gson copy of the full ClipRecord. saveDraft derives the session id from
 * the source key, so repeated saves for one source reuse the same id; saveExportedSession writes
 * under a new random UUID each time. Loading goes through toSessionDetail, which rebuilds records
 * from the JSON payload when it parses and from the columns otherwise, then orders them by
 * sortIndex. The public load and save methods are synchronized on the repository instance.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import android.text.TextUtils;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.QuickClipMarkerEntity;
import com.ellevan.abcplus.data.beans.QuickClipSessionEntity;
import com.ellevan.abcplus.data.source.local.QuickClipMarkerEntityGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.QuickClipSessionEntityGreenDaoImpl;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class QuickClipRepository {

    /**
     * Written by saveDraft and passed by loadDraft as the status to look up; saveExportedSession
     * writes "exported" instead.
     */
    public static final String STATUS_DRAFT = "draft";
    public static final String TIME_BASE_MEDIA_OFFSET = "media_offset";

    public final QuickClipSessionEntityGreenDaoImpl sessionDao;
    public final QuickClipMarkerEntityGreenDaoImpl markerDao;
    public final Gson gson = new Gson();

    public QuickClipRepository() {
        AppApplication app = AppApplication.getAppInstance();
        this.sessionDao = new QuickClipSessionEntityGreenDaoImpl(app);
        this.markerDao = new QuickClipMarkerEntityGreenDaoImpl(app);
    }

    /**
     * A null or empty key returns null without a query. A draft is returned even when it has no
     * markers, because allowEmpty is true.
     */
    public synchronized SessionDetail loadDraft(String sourceKey) {
        if (TextUtils.isEmpty(sourceKey)) {
            return null;
        }
        QuickClipSessionEntity session = sessionDao.getSessionBySourceKey(sourceKey, STATUS_DRAFT);
        return toSessionDetail(session, true);
    }

    /**
     * allowEmpty is false here, so a session whose marker list is null or empty loads as null,
     * just as an unknown id does.
     */
    public synchronized SessionDetail loadSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        QuickClipSessionEntity session = sessionDao.getSession(sessionId);
        return toSessionDetail(session, false);
    }

    public final SessionDetail toSessionDetail(QuickClipSessionEntity session, boolean allowEmpty) {
        // With allowEmpty true and a null row list, a detail with an empty records list is
        // returned.
        if (session == null || TextUtils.isEmpty(session.getSessionId())) {
            return null;
        }
        List<QuickClipMarkerEntity> rows = markerDao.queryBySessionId(session.getSessionId());
        if (!allowEmpty && (rows == null || rows.isEmpty())) {
            return null;
        }
        SessionDetail detail = new SessionDetail();
        detail.session = session;
        if (rows == null) {
            return detail;
        }
        // Rows that toClipRecord turns into null are skipped.
        for (QuickClipMarkerEntity row : rows) {
            ClipRecord record = toClipRecord(row);
            if (record != null) {
                detail.records.add(record);
            }
        }
        // Collections.sort is stable, so records with equal sortIndex keep the order in which the
        // DAO returned their rows.
        Collections.sort(detail.records, new Comparator<ClipRecord>() {
            @Override
            public int compare(ClipRecord o1, ClipRecord o2) {
                return Integer.compare(o1.sortIndex, o2.sortIndex);
            }
        });
        return detail;
    }

    /**
     * The JSON payload wins because it carries every ClipRecord field. If it is blank, fails to
     * parse or parses to null, only the five column values are restored. Note that the recordUid
     * column holds the session-prefixed id, for example "s1_abc" instead of the payload's "abc".
     */
    public final ClipRecord toClipRecord(QuickClipMarkerEntity row) {
        if (row == null) {
            return null;
        }
        if (!TextUtils.isEmpty(row.getPayloadJson())) {
            try {
                ClipRecord payload = gson.fromJson(row.getPayloadJson(), ClipRecord.class);
                if (payload != null) {
                    return payload;
                }
            } catch (Exception ignored) {
            }
        }

        ClipRecord record = new ClipRecord();
        record.recordUid = row.getRecordUid();
        record.markerOffsetMs = row.getMarkerOffsetMs();
        record.clipStartMs = row.getClipStartMs();
        record.clipEndMs = row.getClipEndMs();
        record.sortIndex = row.getSortIndex();
        return record;
    }

    public synchronized void saveDraft(String sourceKey,
                                       String sourceVideoPath,
                                       String sourceVideoName,
                                       long sourceVideoDurationMs,
                                       int beforeSeconds,
                                       int afterSeconds,
                                       String draftStateJson,
                                       List<ClipRecord> records) {
        // A missing key, a missing path or a null list makes this a silent no-op. An empty list is
        // accepted, unlike in saveExportedSession.
        if (TextUtils.isEmpty(sourceKey) || TextUtils.isEmpty(sourceVideoPath) || records == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The id is fixed per source, for example key "abc" gives "quick_clip_draft_abc". An
        // existing draft is reused, so its createdAt stays from the first save while updatedAt
        // moves forward.
        String sessionId = "quick_clip_draft_" + sourceKey;
        QuickClipSessionEntity session = sessionDao.findDraftSession(sessionId);
        if (session == null) {
            session = new QuickClipSessionEntity();
            session.setSessionId(sessionId);
            session.setCreatedAt(now);
        }
        session.setSourceKey(sourceKey);
        session.setDraftStatus(STATUS_DRAFT);
        session.setDraftStateJson(draftStateJson);
        session.setSourceVideoPath(sourceVideoPath);
        session.setSourceVideoName(sourceVideoName);
        session.setSourceVideoDurationMs(sourceVideoDurationMs);
        session.setTimeBase(TIME_BASE_MEDIA_OFFSET);
        session.setBeforeSeconds(beforeSeconds);
        session.setAfterSeconds(afterSeconds);
        session.setMarkerCount(records.size());
        session.setUpdatedAt(now);

        ArrayList<QuickClipMarkerEntity> rows = new ArrayList<>();
        // The index i counts skipped null entries too, so ids and fallback sort indexes built from
        // it keep each record's position in the given list.
        for (int i = 0; i < records.size(); i++) {
            ClipRecord record = records.get(i);
            if (record == null) {
                continue;
            }
            rows.add(toMarkerEntity(sessionId, record, i, now));
        }
        // The session and its markers are written in a single DAO call here, whereas the export
        // path below makes two separate calls.
        sessionDao.saveSessionWithMarkers(session, rows);
    }

    public synchronized String saveExportedSession(String sourceVideoPath,
                                                   String sourceVideoName,
                                                   long sourceVideoDurationMs,
                                                   int beforeSeconds,
                                                   int afterSeconds,
                                                   String outputFolderName,
                                                   List<ClipRecord> records) {
        if (TextUtils.isEmpty(sourceVideoPath) || records == null || records.isEmpty()) {
            return null;
        }
        long now = System.currentTimeMillis();
        // A random id means every export is a new session and never collides with the fixed draft
        // ids.
        String sessionId = UUID.randomUUID().toString();

        QuickClipSessionEntity session = new QuickClipSessionEntity();
        session.setSessionId(sessionId);
        session.setDraftStatus("exported");
        session.setSourceVideoPath(sourceVideoPath);
        session.setSourceVideoName(sourceVideoName);
        session.setSourceVideoDurationMs(sourceVideoDurationMs);
        session.setOutputFolderName(outputFolderName);
        session.setTimeBase(TIME_BASE_MEDIA_OFFSET);
        session.setBeforeSeconds(beforeSeconds);
        session.setAfterSeconds(afterSeconds);
        session.setMarkerCount(records.size());
        session.setCreatedAt(now);
        session.setUpdatedAt(now);
        // The session row is written before its markers, in a separate call from
        // markerDao.saveMultiData.
        sessionDao.insertOrReplace(session);

        ArrayList<QuickClipMarkerEntity> rows = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            ClipRecord record = records.get(i);
            if (record == null) {
                continue;
            }
            rows.add(toMarkerEntity(sessionId, record, i, now));
        }
        markerDao.saveMultiData(rows);
        return sessionId;
    }

    /**
     * This modifies the caller's record: a blank recordUid is filled in before serializing, so the
     * payload carries it. For session "s1", offset 4200 and index 2, the uid is "s1_4200_2" and
     * the row id is "s1_s1_4200_2". A sortIndex of 0 or below becomes index+1 in the column only
     * (3 here); the record and its JSON keep the original value.
     */
    public final QuickClipMarkerEntity toMarkerEntity(String sessionId, ClipRecord record, int index, long now) {
        QuickClipMarkerEntity row = new QuickClipMarkerEntity();
        String recordUid = TextUtils.isEmpty(record.recordUid)
                ? buildRecordUid(sessionId, record.markerOffsetMs, index)
                : record.recordUid;
        record.recordUid = recordUid;
        row.setRecordUid(sessionId + "_" + recordUid);
        row.setSessionId(sessionId);
        row.setPayloadJson(gson.toJson(record));
        row.setMarkerOffsetMs(record.markerOffsetMs);
        row.setClipStartMs(record.clipStartMs);
        row.setClipEndMs(record.clipEndMs);
        row.setSortIndex(record.sortIndex > 0 ? record.sortIndex : index + 1);
        row.setCreatedAt(now);
        row.setUpdatedAt(now);
        return row;
    }

    public final String buildRecordUid(String sessionId, long markerOffsetMs, int index) {
        return sessionId + "_" + markerOffsetMs + "_" + index;
    }

    /**
     * records starts as an empty list, so callers of a non-null detail never see a null list.
     */
    public static class SessionDetail implements Serializable {
        public QuickClipSessionEntity session;
        public List<ClipRecord> records = new ArrayList<>();
    }

    /**
     * All fields are serialized into the marker payload with Gson, so any field added here is
     * saved and restored through the JSON path. The column fallback restores only five of them and
     * leaves the rest at these initial values.
     */
    public static class ClipRecord implements Serializable {
        public String recordUid;
        public long markerOffsetMs;
        public long clipStartMs;
        public long clipEndMs;
        public int sortIndex;
        public int sourceIndex;
        public boolean muted;
        public int outputWidth;
        public int outputHeight;

        public String title = "";
        public String note = "";
        public boolean loopEnabled;
        public int trimMode;
        public long trimInMs = -1;
        public long trimOutMs = -1;
        public long freezeAtMs = -1;
        public int segmentIndex;
        public float volume = 0f;
        public float fadeInSeconds = 0f;
        public boolean reversed;
        public float speed = 1.0f;
        public float alpha = 1.0f;
        public float scale = 1.0f;
        public String filterName = "";
        public String tag = "";
        /** Scoring event of the clip for the scoreboard export: team 1 home, 2 away, 0 none. */
        public int team;
        public int points;
        /** Clip type read by the scoreboard export: 6 adds a 3000 ms freeze after the marker. */
        public int clipType;
        public long eventTimeMs;

        /**
         * A reversed span is clamped rather than reported as negative: start 5000 and end 3000
         * give 0.
         */
        public long getDurationMs() {
            return Math.max(0, clipEndMs - clipStartMs);
        }
    }
}
