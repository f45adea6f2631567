/*
 * Stores and looks up battle report entities in a greenDAO table through CommonCacheImpl. Changes
 * go through the writable DAO session and reads through the readable one. Every save and update
 * uses insertOrReplace, so writing an entity with an existing key replaces that row. The lookup
 * helpers filter on session start time, source video path, or both, sort by UpdatedAt descending
 * and take one row. The delete helpers first query the matching rows and then remove them in one
 * transaction.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.AiBattleReportEntity;
import com.ellevan.abcplus.data.beans.AiBattleReportEntityDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

public class AiBattleReportEntityGreenDaoImpl extends CommonCacheImpl<AiBattleReportEntity> {

    public AiBattleReportEntityGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getAiBattleReportEntityDao().deleteAll();
    }

    /**
     * isInvalide returns false on every call in this class.
     */
    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public List<AiBattleReportEntity> getMultiDataFromCache() {
        return getReadableDaoSession().getAiBattleReportEntityDao().loadAll();
    }

    @Override
    public AiBattleReportEntity getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getAiBattleReportEntityDao().load(id);
    }

    /**
     * Makes the same call as insertOrReplace, so saving an entity whose key already exists
     * overwrites that row. The returned long comes from the DAO's insert.
     */
    @Override
    public long saveSingleData(AiBattleReportEntity data) {
        return getWritableDaoSession().getAiBattleReportEntityDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(AiBattleReportEntity data) {
        return getWritableDaoSession().getAiBattleReportEntityDao().insertOrReplace(data);
    }

    /**
     * Also uses insertOrReplace, so an entity that is not yet stored gets inserted rather than
     * skipped.
     */
    @Override
    public void updateSingleData(AiBattleReportEntity data) {
        getWritableDaoSession().getAiBattleReportEntityDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<AiBattleReportEntity> data) {
        // A null or empty list returns before the writable session is touched, so no transaction
        // is opened for nothing.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getAiBattleReportEntityDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getAiBattleReportEntityDao().deleteByKey(id);
    }

    @Override
    public void deleteSingleCache(AiBattleReportEntity data) {
        getWritableDaoSession().getAiBattleReportEntityDao().delete(data);
    }

    public AiBattleReportEntity getLatestBySessionStartTimeAndPath(long sessionStartTime, String sourceVideoPath) {
        // Both keys are required. A time of zero or less, or a null, empty or whitespace-only
        // path, returns null without querying. The path is checked trimmed but matched as passed,
        // so " a.mp4" and "a.mp4" are different keys.
        if (sessionStartTime <= 0 || sourceVideoPath == null || sourceVideoPath.trim().isEmpty()) {
            return null;
        }
        List<AiBattleReportEntity> result = getReadableDaoSession().getAiBattleReportEntityDao()
                .queryBuilder()
                .where(
                        AiBattleReportEntityDao.Properties.SessionStartTime.eq(sessionStartTime),
                        AiBattleReportEntityDao.Properties.SourceVideoPath.eq(sourceVideoPath)
                )
                .orderDesc(AiBattleReportEntityDao.Properties.UpdatedAt)
                .limit(1)
                .list();
        // If nothing matches, the method returns null instead of failing on get(0).
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Unlike the two-key lookup, the time is not range-checked here. Zero or a negative value is
     * queried as given and matches rows stored with that value.
     */
    public AiBattleReportEntity getLatestBySessionStartTime(long sessionStartTime) {
        List<AiBattleReportEntity> result = getReadableDaoSession().getAiBattleReportEntityDao()
                .queryBuilder()
                .where(AiBattleReportEntityDao.Properties.SessionStartTime.eq(sessionStartTime))
                .orderDesc(AiBattleReportEntityDao.Properties.UpdatedAt)
                .limit(1)
                .list();
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Same rule as the two-key lookup: a blank path returns null, and any other path is matched
     * untrimmed.
     */
    public AiBattleReportEntity getLatestBySourceVideoPath(String sourceVideoPath) {
        if (sourceVideoPath == null || sourceVideoPath.trim().isEmpty()) {
            return null;
        }
        List<AiBattleReportEntity> result = getReadableDaoSession().getAiBattleReportEntityDao()
                .queryBuilder()
                .where(AiBattleReportEntityDao.Properties.SourceVideoPath.eq(sourceVideoPath))
                .orderDesc(AiBattleReportEntityDao.Properties.UpdatedAt)
                .limit(1)
                .list();
        if (result == null || result.isEmpty()) {
            return null;
        }
        return result.get(0);
    }

    /**
     * Loads matching rows through the readable session, then deletes them in one transaction on
     * the writable session. If nothing matches, it returns without a write. The time is not
     * range-checked.
     */
    public void deleteBySessionStartTime(long sessionStartTime) {
        List<AiBattleReportEntity> data = getReadableDaoSession().getAiBattleReportEntityDao()
                .queryBuilder()
                .where(AiBattleReportEntityDao.Properties.SessionStartTime.eq(sessionStartTime))
                .list();
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getAiBattleReportEntityDao().deleteInTx(data);
    }

    /**
     * A null or blank path returns early, so this method never deletes rows by a null or empty
     * SourceVideoPath.
     */
    public void deleteBySourceVideoPath(String sourceVideoPath) {
        if (sourceVideoPath == null || sourceVideoPath.trim().isEmpty()) {
            return;
        }
        List<AiBattleReportEntity> data = getReadableDaoSession().getAiBattleReportEntityDao()
                .queryBuilder()
                .where(AiBattleReportEntityDao.Properties.SourceVideoPath.eq(sourceVideoPath))
                .list();
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getAiBattleReportEntityDao().deleteInTx(data);
    }
}
