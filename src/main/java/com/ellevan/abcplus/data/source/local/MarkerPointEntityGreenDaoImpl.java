/*
 * Persists MarkerPointEntity rows and answers the lookups built on them: by sessionId, by an
 * inclusive markerTime range, by device plus exact time, and all rows by time. Writes go through
 * insertOrReplace, so save and update both upsert, and bulk saves skip null or empty lists.
 * deleteBySessionId reuses queryBySessionId to find the rows before removing them in one
 * transaction.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.MarkerPointEntity;
import com.ellevan.abcplus.data.beans.MarkerPointEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

/**
 * Cache for MarkerPointEntity rows; isInvalide always returns false. Reads here go through getReadableDaoSession() and
 * writes through getWritableDaoSession().
 */
public class MarkerPointEntityGreenDaoImpl extends CommonCacheImpl<MarkerPointEntity> {

    public MarkerPointEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void deleteSingleCache(MarkerPointEntity entity) {
        getWritableDaoSession().getMarkerPointEntityDao().delete(entity);
    }

    @Override
    public long saveSingleData(MarkerPointEntity entity) {
        return getWritableDaoSession().getMarkerPointEntityDao().insertOrReplace(entity);
    }

    /**
     * Unlike a plain update, insertOrReplace also adds the row when no entity with that key is
     * stored yet.
     */
    @Override
    public void updateSingleData(MarkerPointEntity entity) {
        getWritableDaoSession().getMarkerPointEntityDao().insertOrReplace(entity);
    }

    @Override
    public List<MarkerPointEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getMarkerPointEntityDao().loadAll();
    }

    @Override
    public MarkerPointEntity getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getMarkerPointEntityDao().load(id);
    }

    /**
     * The guard returns before the DAO is reached, so null or an empty list is a no-op.
     */
    @Override
    public void saveMultiData(List<MarkerPointEntity> data) {
        if (data == null || data.isEmpty()) return;
        getWritableDaoSession().getMarkerPointEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getMarkerPointEntityDao().deleteByKey(id);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getMarkerPointEntityDao().deleteAll();
    }

    @Override
    public long insertOrReplace(MarkerPointEntity entity) {
        return getWritableDaoSession().getMarkerPointEntityDao().insertOrReplace(entity);
    }

    /**
     * 根据 sessionId 查询所有标记点（按时间正序）
     */
    public List<MarkerPointEntity> queryBySessionId(String sessionId) {
        // Matches sessionId by exact equality; when nothing matches the result is an empty list
        // rather than null.
        return getReadableDaoSession().getMarkerPointEntityDao()
                .queryBuilder()
                .where(MarkerPointEntityDao.Properties.SessionId.eq(sessionId))
                .orderAsc(MarkerPointEntityDao.Properties.MarkerTime)
                .list();
    }

    /**
     * 按时间范围查询标记点
     */
    public List<MarkerPointEntity> queryByTimeRange(long startTime, long endTime) {
        // Both bounds are inclusive because ge and le are ANDed: for startTime 1000 and endTime
        // 2000, markers at exactly 1000 and 2000 are returned, and a startTime greater than
        // endTime gives an empty list.
        return getReadableDaoSession().getMarkerPointEntityDao()
                .queryBuilder()
                .where(MarkerPointEntityDao.Properties.MarkerTime.ge(startTime),
                        MarkerPointEntityDao.Properties.MarkerTime.le(endTime))
                .orderAsc(MarkerPointEntityDao.Properties.MarkerTime)
                .list();
    }

    /**
     * 查询所有标记点（按 markerTime 正序）
     */
    public List<MarkerPointEntity> queryAllOrderedByTime() {
        return getReadableDaoSession().getMarkerPointEntityDao()
                .queryBuilder()
                .orderAsc(MarkerPointEntityDao.Properties.MarkerTime)
                .list();
    }

    /**
     * 按设备 + 时间精确查询，取 sessionStartTime 正序的第一条
     */
    public MarkerPointEntity findByDeviceMacAndTime(String deviceMac, long markerTime) {
        // When more than one row matches, ordering by sessionStartTime ascending makes the row
        // with the earliest session start the one returned.
        List<MarkerPointEntity> list = getReadableDaoSession().getMarkerPointEntityDao()
                .queryBuilder()
                .where(MarkerPointEntityDao.Properties.DeviceMac.eq(deviceMac),
                        MarkerPointEntityDao.Properties.MarkerTime.eq(markerTime))
                .orderAsc(MarkerPointEntityDao.Properties.SessionStartTime)
                .list();
        // No match yields null rather than an exception.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * 按 sessionId 删除所有标记点
     */
    public void deleteBySessionId(String sessionId) {
        // The rows are loaded first because deleteInTx works on entities; they are then removed by
        // key in a single transaction, and nothing is written when none match.
        List<MarkerPointEntity> list = queryBySessionId(sessionId);
        if (list != null && !list.isEmpty()) {
            getWritableDaoSession().getMarkerPointEntityDao().deleteInTx(list);
        }
    }

    /**
     * 总数
     */
    public long countAll() {
        // Counts rows in SQL without loading any entity.
        return getReadableDaoSession().getMarkerPointEntityDao().queryBuilder().count();
    }
}
