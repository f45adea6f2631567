/*
 * Stores voice transcript rows in greenDAO and adds session-level reads and deletes to the shared
 * cache base. Queries filter on the source video path, the session start time, the session folder
 * or the transcript time, and they return rows ordered by transcript time. querySessions folds
 * rows into one TranscriptSession per start time. The delete helpers remove whole sessions and
 * then clear the DAO's identity cache.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Cache of VoiceTranscriptEntity rows: the voice transcripts of recording sessions.
 */
public class VoiceTranscriptEntityGreenDaoImpl extends CommonCacheImpl<VoiceTranscriptEntity> {

    @Inject
    public VoiceTranscriptEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(VoiceTranscriptEntity data) {
        return getWritableDaoSession().getVoiceTranscriptEntityDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<VoiceTranscriptEntity> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getVoiceTranscriptEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public VoiceTranscriptEntity getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getVoiceTranscriptEntityDao().load(key);
    }

    @Override
    public List<VoiceTranscriptEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getVoiceTranscriptEntityDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getVoiceTranscriptEntityDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getVoiceTranscriptEntityDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(VoiceTranscriptEntity data) {
        getWritableDaoSession().getVoiceTranscriptEntityDao().delete(data);
    }

    @Override
    public void updateSingleData(VoiceTranscriptEntity data) {
        getWritableDaoSession().getVoiceTranscriptEntityDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(VoiceTranscriptEntity data) {
        return getWritableDaoSession().getVoiceTranscriptEntityDao().insertOrReplace(data);
    }

    /** One recording session that has transcripts. */
    public static class TranscriptSession {
        /**
         * Start time that all rows of the session share; querySessions groups rows by this value
         * alone.
         */
        public long sessionStartTime;
        /**
         * Folder name copied from the first row met for the session in querySessions' ordering.
         */
        public String sessionFolderName;

        public TranscriptSession(long sessionStartTime, String sessionFolderName) {
            this.sessionStartTime = sessionStartTime;
            this.sessionFolderName = sessionFolderName;
        }
    }

    /** Transcripts of the videos under the folder path, in time order. */
    public List<VoiceTranscriptEntity> queryByFolder(String folderPath) {
        // Adds a trailing slash so a sibling folder with the same leading name is excluded.
        // "/rec/a" becomes "/rec/a/", which matches "/rec/a/1.mp4" but not "/rec/ab/1.mp4". A null
        // folderPath throws NullPointerException.
        String prefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        // LIKE narrows rows in SQL, but it treats % and _ in the path as wildcards and SQLite's
        // LIKE ignores ASCII case, so it can return extra rows.
        List<VoiceTranscriptEntity> rows = getReadableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SourceVideoPath.like(prefix + "%"))
                .orderAsc(VoiceTranscriptEntityDao.Properties.TranscriptTime)
                .list();
        List<VoiceTranscriptEntity> result = new ArrayList<>();
        // startsWith rechecks each row exactly. For "/rec/a_b", LIKE also matches
        // "/rec/axb/1.mp4", which this loop drops. Null paths are dropped too, and the SQL order
        // is kept.
        for (VoiceTranscriptEntity row : rows) {
            String path = row.getSourceVideoPath();
            if (path != null && path.startsWith(prefix)) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Rows of one session by exact start time, earliest transcript first; an empty list when none
     * match.
     */
    public List<VoiceTranscriptEntity> queryBySessionStartTime(long sessionStartTime) {
        return getReadableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SessionStartTime.eq(sessionStartTime))
                .orderAsc(VoiceTranscriptEntityDao.Properties.TranscriptTime)
                .list();
    }

    public List<VoiceTranscriptEntity> queryBySessionFolder(String sessionFolderName) {
        return getReadableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SessionFolderName.eq(sessionFolderName))
                .orderAsc(VoiceTranscriptEntityDao.Properties.TranscriptTime)
                .list();
    }

    /** Transcripts whose transcript time lies in [startMs, endMs], in time order. */
    public List<VoiceTranscriptEntity> queryBetween(long startMs, long endMs) {
        // When startMs is greater than endMs, no row matches.
        return getReadableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.TranscriptTime.between(startMs, endMs))
                .orderAsc(VoiceTranscriptEntityDao.Properties.TranscriptTime)
                .list();
    }

    /** Every session that has transcripts, newest first. */
    public List<TranscriptSession> querySessions() {
        // Sorting by start time, newest first, puts all rows of a session next to each other;
        // within a session the earliest transcript comes first.
        List<VoiceTranscriptEntity> rows = getReadableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .orderDesc(VoiceTranscriptEntityDao.Properties.SessionStartTime)
                .orderAsc(VoiceTranscriptEntityDao.Properties.TranscriptTime)
                .list();
        List<TranscriptSession> sessions = new ArrayList<>();
        for (VoiceTranscriptEntity row : rows) {
            // Comparing only with the last session added is enough because equal start times are
            // adjacent. Start times 300, 300, 100 give the sessions 300 and 100.
            TranscriptSession last = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
            if (last == null || last.sessionStartTime != row.getSessionStartTime()) {
                sessions.add(new TranscriptSession(row.getSessionStartTime(), row.getSessionFolderName()));
            }
        }
        return sessions;
    }

    /**
     * Deletes in SQL without detaching entities. detachAll then clears the DAO's whole identity
     * scope, so a later load cannot return a cached object of a deleted row.
     */
    public void deleteBySessionStartTime(long sessionStartTime) {
        getWritableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SessionStartTime.eq(sessionStartTime))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getWritableDaoSession().getVoiceTranscriptEntityDao().detachAll();
    }

    /**
     * Same two-step delete keyed on the folder name. detachAll also drops cached objects of
     * surviving rows, which are then read again from the database.
     */
    public void deleteBySessionFolder(String sessionFolderName) {
        getWritableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SessionFolderName.eq(sessionFolderName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getWritableDaoSession().getVoiceTranscriptEntityDao().detachAll();
    }

    public void deleteBySessionStartTimes(List<Long> sessionStartTimes) {
        // A null or empty list returns at once, so no IN query over an empty list is built.
        if (sessionStartTimes == null || sessionStartTimes.isEmpty()) {
            return;
        }
        getWritableDaoSession().getVoiceTranscriptEntityDao().queryBuilder()
                .where(VoiceTranscriptEntityDao.Properties.SessionStartTime.in(sessionStartTimes))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        getWritableDaoSession().getVoiceTranscriptEntityDao().detachAll();
    }

    /** Replaces all transcripts of the session by the one given (its summary), in one transaction. */
    public void replaceSessionTranscripts(final long sessionStartTime, final VoiceTranscriptEntity entity) {
        // runInTx makes the delete and the insert one transaction, and an exception from the
        // insert rolls the delete back. The entity is inserted as given, so its own session start
        // time decides which session it joins.
        getWritableDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                deleteBySessionStartTime(sessionStartTime);
                getWritableDaoSession().getVoiceTranscriptEntityDao().insertOrReplace(entity);
            }
        });
    }
}
