/*
 * Persists QuickClipMarkerEntity rows keyed by id and groups them by sessionId, listing a
 * session's markers by sortIndex and deleting them together. Save and update both upsert via
 * insertOrReplace, and bulk saves ignore null or empty lists.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.QuickClipMarkerEntity;
import com.ellevan.abcplus.data.beans.QuickClipMarkerEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

public class QuickClipMarkerEntityGreenDaoImpl extends CommonCacheImpl<QuickClipMarkerEntity> {

    public QuickClipMarkerEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void deleteSingleCache(QuickClipMarkerEntity entity) {
        getWritableDaoSession().getQuickClipMarkerEntityDao().delete(entity);
    }

    @Override
    public long saveSingleData(QuickClipMarkerEntity entity) {
        return getWritableDaoSession().getQuickClipMarkerEntityDao().insertOrReplace(entity);
    }

    @Override
    public void updateSingleData(QuickClipMarkerEntity entity) {
        // Upserts rather than updates, so a marker not yet stored is inserted.
        getWritableDaoSession().getQuickClipMarkerEntityDao().insertOrReplace(entity);
    }

    @Override
    public List<QuickClipMarkerEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getQuickClipMarkerEntityDao().loadAll();
    }

    @Override
    public QuickClipMarkerEntity getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getQuickClipMarkerEntityDao().load(id);
    }

    @Override
    public void saveMultiData(List<QuickClipMarkerEntity> data) {
        // The early return keeps null or empty input away from the DAO.
        if (data == null || data.isEmpty()) return;
        getWritableDaoSession().getQuickClipMarkerEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getQuickClipMarkerEntityDao().deleteByKey(id);
    }

    /**
     * Empties the whole table, not just one session.
     */
    @Override
    public void clearTable() {
        getWritableDaoSession().getQuickClipMarkerEntityDao().deleteAll();
    }

    @Override
    public long insertOrReplace(QuickClipMarkerEntity entity) {
        return getWritableDaoSession().getQuickClipMarkerEntityDao().insertOrReplace(entity);
    }

    /**
     * 根据 sessionId 查询所有快速剪辑标记（按 sortIndex 正序）
     */
    public List<QuickClipMarkerEntity> queryBySessionId(String sessionId) {
        // Matches sessionId exactly; no match gives an empty list, and markers with equal
        // sortIndex come back in no guaranteed order.
        return getReadableDaoSession().getQuickClipMarkerEntityDao()
                .queryBuilder()
                .where(QuickClipMarkerEntityDao.Properties.SessionId.eq(sessionId))
                .orderAsc(QuickClipMarkerEntityDao.Properties.SortIndex)
                .list();
    }

    /**
     * 按 sessionId 删除所有快速剪辑标记
     */
    public void deleteBySessionId(String sessionId) {
        // Loads the session's markers first, then deletes them in one transaction, so either all
        // or none are removed; with no markers it does nothing.
        List<QuickClipMarkerEntity> list = queryBySessionId(sessionId);
        if (list != null && !list.isEmpty()) {
            getWritableDaoSession().getQuickClipMarkerEntityDao().deleteInTx(list);
        }
    }
}
