/*
 * Persists MarkerSessionEntity rows keyed by id, with extra lookups by sessionId and a
 * newest-first listing. Saves and updates both upsert through insertOrReplace, and
 * deleteBySessionId first resolves the session through findBySessionId, then deletes that entity.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.MarkerSessionEntity;
import com.ellevan.abcplus.data.beans.MarkerSessionEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

public class MarkerSessionEntityGreenDaoImpl extends CommonCacheImpl<MarkerSessionEntity> {

    public MarkerSessionEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void deleteSingleCache(MarkerSessionEntity entity) {
        getWritableDaoSession().getMarkerSessionEntityDao().delete(entity);
    }

    @Override
    public long saveSingleData(MarkerSessionEntity entity) {
        return getWritableDaoSession().getMarkerSessionEntityDao().insertOrReplace(entity);
    }

    /**
     * insertOrReplace makes update behave like save: a missing row is inserted instead of ignored.
     */
    @Override
    public void updateSingleData(MarkerSessionEntity entity) {
        getWritableDaoSession().getMarkerSessionEntityDao().insertOrReplace(entity);
    }

    @Override
    public List<MarkerSessionEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getMarkerSessionEntityDao().loadAll();
    }

    @Override
    public MarkerSessionEntity getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getMarkerSessionEntityDao().load(id);
    }

    /**
     * Null or empty input returns early without touching the database.
     */
    @Override
    public void saveMultiData(List<MarkerSessionEntity> data) {
        if (data == null || data.isEmpty()) return;
        getWritableDaoSession().getMarkerSessionEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getMarkerSessionEntityDao().deleteByKey(id);
    }

    /**
     * Removes every session row; only this DAO's table is touched.
     */
    @Override
    public void clearTable() {
        getWritableDaoSession().getMarkerSessionEntityDao().deleteAll();
    }

    @Override
    public long insertOrReplace(MarkerSessionEntity entity) {
        return getWritableDaoSession().getMarkerSessionEntityDao().insertOrReplace(entity);
    }

    /**
     * 按 sessionId 查询
     */
    public MarkerSessionEntity findBySessionId(String sessionId) {
        // unique() returns null when no row matches and throws a greenDAO DaoException when more
        // than one does, so sessionId is expected to occur at most once.
        return getReadableDaoSession().getMarkerSessionEntityDao()
                .queryBuilder()
                .where(MarkerSessionEntityDao.Properties.SessionId.eq(sessionId))
                .unique();
    }

    /**
     * 查询所有记录，按 sessionStartTime 降序
     */
    public List<MarkerSessionEntity> queryAllOrderedByStartTimeDesc() {
        // Descending order puts the most recently started session first.
        return getReadableDaoSession().getMarkerSessionEntityDao()
                .queryBuilder()
                .orderDesc(MarkerSessionEntityDao.Properties.SessionStartTime)
                .list();
    }

    /**
     * 按 sessionId 删除
     */
    public void deleteBySessionId(String sessionId) {
        // Inherits findBySessionId's rules: an unknown sessionId does nothing, and duplicate
        // sessionIds make the lookup throw before anything is deleted.
        MarkerSessionEntity session = findBySessionId(sessionId);
        if (session != null) {
            deleteSingleCache(session);
        }
    }

    /**
     * 总数
     */
    public long countAll() {
        // Runs a COUNT query, so no entities are loaded.
        return getReadableDaoSession().getMarkerSessionEntityDao().queryBuilder().count();
    }
}
