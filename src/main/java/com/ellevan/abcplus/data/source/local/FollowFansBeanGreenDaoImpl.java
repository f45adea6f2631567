/*
 * Caches FollowFansBean rows in greenDAO using the sessions from CommonCacheImpl, with writes on
 * the writable session and reads on the readable one. Save, update and insertOrReplace all share
 * one insert-or-replace call, so a second write with the same key replaces the earlier row.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.FollowFansBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of FollowFansBean rows.
 */
public class FollowFansBeanGreenDaoImpl extends CommonCacheImpl<FollowFansBean> {

    @Inject
    public FollowFansBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(FollowFansBean data) {
        return getWritableDaoSession().getFollowFansBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<FollowFansBean> data) {
        // Skips the batch write entirely for a null or empty list.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getFollowFansBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Hard-coded false, so the cache never counts as invalid.
        return false;
    }

    @Override
    public FollowFansBean getSingleDataFromCache(Long key) {
        // Returns null for a key with no row.
        return getReadableDaoSession().getFollowFansBeanDao().load(key);
    }

    @Override
    public List<FollowFansBean> getMultiDataFromCache() {
        return getReadableDaoSession().getFollowFansBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getFollowFansBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getFollowFansBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(FollowFansBean data) {
        // Deletes the row by the entity's own key.
        getWritableDaoSession().getFollowFansBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(FollowFansBean data) {
        // Behaves as an upsert: an update on a missing row inserts it.
        getWritableDaoSession().getFollowFansBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(FollowFansBean data) {
        return getWritableDaoSession().getFollowFansBeanDao().insertOrReplace(data);
    }
}
