/*
 * Holds JpushMessageBean rows in the greenDAO database through the sessions from CommonCacheImpl,
 * reading through the readable session and writing through the writable one. All writes are
 * insert-or-replace on the primary key, so storing a message whose key already exists replaces the
 * stored one.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.JpushMessageBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of JpushMessageBean rows.
 */
public class JpushMessageBeanGreenDaoImpl extends CommonCacheImpl<JpushMessageBean> {

    @Inject
    public JpushMessageBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(JpushMessageBean data) {
        return getWritableDaoSession().getJpushMessageBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<JpushMessageBean> data) {
        // A null or empty list ends the call before any database work.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getJpushMessageBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Fixed at false; this cache never declares itself invalid.
        return false;
    }

    @Override
    public JpushMessageBean getSingleDataFromCache(Long key) {
        // load gives null when the key has no row.
        return getReadableDaoSession().getJpushMessageBeanDao().load(key);
    }

    @Override
    public List<JpushMessageBean> getMultiDataFromCache() {
        return getReadableDaoSession().getJpushMessageBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        // Removes every stored message from this table.
        getWritableDaoSession().getJpushMessageBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getJpushMessageBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(JpushMessageBean data) {
        getWritableDaoSession().getJpushMessageBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(JpushMessageBean data) {
        // The same upsert as saving, so updating an unknown key inserts a new row.
        getWritableDaoSession().getJpushMessageBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(JpushMessageBean data) {
        return getWritableDaoSession().getJpushMessageBeanDao().insertOrReplace(data);
    }
}
