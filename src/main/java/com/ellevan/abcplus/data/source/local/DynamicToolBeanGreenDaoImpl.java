/*
 * Keeps DynamicToolBean rows in the local greenDAO database through the sessions that
 * CommonCacheImpl supplies, reading through the readable session and writing through the writable
 * one. Saves and updates are all insert-or-replace, so a row with an existing key is overwritten
 * rather than refused.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.DynamicToolBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of DynamicToolBean rows.
 */
public class DynamicToolBeanGreenDaoImpl extends CommonCacheImpl<DynamicToolBean> {

    @Inject
    public DynamicToolBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(DynamicToolBean data) {
        return getWritableDaoSession().getDynamicToolBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<DynamicToolBean> data) {
        // Null or empty input returns early and leaves the table untouched.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getDynamicToolBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Constant false: the cache never reports itself as invalid.
        return false;
    }

    @Override
    public DynamicToolBean getSingleDataFromCache(Long key) {
        // greenDAO's load returns null when no row has this key.
        return getReadableDaoSession().getDynamicToolBeanDao().load(key);
    }

    @Override
    public List<DynamicToolBean> getMultiDataFromCache() {
        return getReadableDaoSession().getDynamicToolBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getDynamicToolBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        // If no row has this key, nothing is deleted and no error is raised.
        getWritableDaoSession().getDynamicToolBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(DynamicToolBean data) {
        getWritableDaoSession().getDynamicToolBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(DynamicToolBean data) {
        // Upsert, so updating a missing row creates it.
        getWritableDaoSession().getDynamicToolBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(DynamicToolBean data) {
        return getWritableDaoSession().getDynamicToolBeanDao().insertOrReplace(data);
    }
}
