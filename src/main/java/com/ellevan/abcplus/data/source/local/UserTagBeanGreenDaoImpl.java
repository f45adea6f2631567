/*
 * Stores UserTagBean rows in greenDAO. Each method forwards one call to the UserTagBeanDao of the
 * session that CommonCacheImpl shares. Saves and updates replace any row with the same primary
 * key.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of UserTagBean rows.
 */
public class UserTagBeanGreenDaoImpl extends CommonCacheImpl<UserTagBean> {

    @Inject
    public UserTagBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(UserTagBean data) {
        return getWritableDaoSession().getUserTagBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<UserTagBean> data) {
        // Skips null or empty input; a non-empty list is written in one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getUserTagBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false for this table.
        return false;
    }

    @Override
    public UserTagBean getSingleDataFromCache(Long key) {
        // Null when no tag has this key.
        return getReadableDaoSession().getUserTagBeanDao().load(key);
    }

    @Override
    public List<UserTagBean> getMultiDataFromCache() {
        return getReadableDaoSession().getUserTagBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getUserTagBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getUserTagBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(UserTagBean data) {
        getWritableDaoSession().getUserTagBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(UserTagBean data) {
        getWritableDaoSession().getUserTagBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(UserTagBean data) {
        return getWritableDaoSession().getUserTagBeanDao().insertOrReplace(data);
    }

    /** The stored tags; an empty list when none are stored. */
    public List<UserTagBean> getMultiData() {
        // Only delegates to getMultiDataFromCache, a full-table loadAll with no filter and no
        // ordering.
        return getMultiDataFromCache();
    }
}
