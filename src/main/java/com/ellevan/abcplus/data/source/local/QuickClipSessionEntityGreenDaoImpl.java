/*
 * Stores quick-clip sessions (QuickClipSessionEntity) and, through saveSessionWithMarkers, their
 * marker rows, using the greenDAO sessions from CommonCacheImpl. Besides the shared
 * insert-or-replace, load and delete methods, three lookups query by source key, session id and
 * draft status, each returning one row or null. Sessions and markers are linked only by a session
 * id string. Saving a session clears the markers with that id and writes the new ones in one
 * transaction, then detaches the cached markers so that later reads come from the database.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.QuickClipMarkerEntity;
import com.ellevan.abcplus.data.beans.QuickClipMarkerEntityDao;
import com.ellevan.abcplus.data.beans.QuickClipSessionEntity;
import com.ellevan.abcplus.data.beans.QuickClipSessionEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of QuickClipSessionEntity rows: quick-clip drafts and exported sessions.
 */
public class QuickClipSessionEntityGreenDaoImpl extends CommonCacheImpl<QuickClipSessionEntity> {

    @Inject
    public QuickClipSessionEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(QuickClipSessionEntity data) {
        return getWritableDaoSession().getQuickClipSessionEntityDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<QuickClipSessionEntity> data) {
        // Returns without writing when the list is null or empty.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getQuickClipSessionEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false, so this cache never reports itself as invalid.
        return false;
    }

    @Override
    public QuickClipSessionEntity getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getQuickClipSessionEntityDao().load(key);
    }

    @Override
    public List<QuickClipSessionEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getQuickClipSessionEntityDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getQuickClipSessionEntityDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getQuickClipSessionEntityDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(QuickClipSessionEntity data) {
        getWritableDaoSession().getQuickClipSessionEntityDao().delete(data);
    }

    @Override
    public void updateSingleData(QuickClipSessionEntity data) {
        getWritableDaoSession().getQuickClipSessionEntityDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(QuickClipSessionEntity data) {
        return getWritableDaoSession().getQuickClipSessionEntityDao().insertOrReplace(data);
    }

    /** The newest session of the source key in the given draft status, or null. */
    public QuickClipSessionEntity getSessionBySourceKey(String sourceKey, String draftStatus) {
        // Both conditions must match. Sorting by UpdatedAt descending and taking one row picks the
        // most recently updated session, and an empty result gives null.
        List<QuickClipSessionEntity> result = getReadableDaoSession().getQuickClipSessionEntityDao()
                .queryBuilder()
                .where(QuickClipSessionEntityDao.Properties.SourceKey.eq(sourceKey),
                        QuickClipSessionEntityDao.Properties.DraftStatus.eq(draftStatus))
                .orderDesc(QuickClipSessionEntityDao.Properties.UpdatedAt)
                .limit(1)
                .list();
        return result.isEmpty() ? null : result.get(0);
    }

    public QuickClipSessionEntity getSession(String sessionId) {
        // Like getSessionBySourceKey, but any draft status matches, so a draft and an exported
        // session under the same id are chosen between by UpdatedAt alone.
        List<QuickClipSessionEntity> result = getReadableDaoSession().getQuickClipSessionEntityDao()
                .queryBuilder()
                .where(QuickClipSessionEntityDao.Properties.SessionId.eq(sessionId))
                .orderDesc(QuickClipSessionEntityDao.Properties.UpdatedAt)
                .limit(1)
                .list();
        return result.isEmpty() ? null : result.get(0);
    }

    /** The draft stored under this session id, or null. */
    public QuickClipSessionEntity findDraftSession(String sessionId) {
        // Only the literal status "draft" matches. The query has no ordering, so if several rows
        // match, it does not decide which one is returned.
        List<QuickClipSessionEntity> result = getReadableDaoSession().getQuickClipSessionEntityDao()
                .queryBuilder()
                .where(QuickClipSessionEntityDao.Properties.SessionId.eq(sessionId),
                        QuickClipSessionEntityDao.Properties.DraftStatus.eq("draft"))
                .limit(1)
                .list();
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Stores the session and replaces all of its marker rows with the given ones, in one
     * transaction.
     */
    public void saveSessionWithMarkers(final QuickClipSessionEntity session, final List<QuickClipMarkerEntity> markers) {
        // Inside runInTx the upsert, delete and insert commit together; if the runnable throws,
        // none of them is kept.
        getWritableDaoSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The session is upserted first; its session id then decides which markers are
                // cleared.
                getWritableDaoSession().getQuickClipSessionEntityDao().insertOrReplace(session);
                QuickClipMarkerEntityDao markerDao = getWritableDaoSession().getQuickClipMarkerEntityDao();
                // Bulk delete by session id, so markers dropped from the new list do not linger.
                // Entities are not detached here, so greenDAO's in-memory copies stay cached until
                // the detach after the transaction.
                markerDao.queryBuilder()
                        .where(QuickClipMarkerEntityDao.Properties.SessionId.eq(session.getSessionId()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                // A null or empty list leaves the session with no markers at all.
                if (markers != null && !markers.isEmpty()) {
                    // Markers are stored with whatever session id they carry; only rows matching
                    // session.getSessionId() were cleared above.
                    markerDao.insertOrReplaceInTx(markers);
                }
            }
        });
        // Drops all cached marker entities so later loads read rows from the database rather than
        // copies of deleted markers. This line is reached only if the transaction did not throw.
        getWritableDaoSession().getQuickClipMarkerEntityDao().detachAll();
    }
}
