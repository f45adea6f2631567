/*
 * Stores SystemConversationBean rows in the app's greenDAO database. Each method passes its call
 * to the entity's DAO, taken from the one session that CommonCacheImpl shares across all caches.
 * Saves and updates use insert-or-replace on the primary key, so writing a bean whose key already
 * has a row overwrites that row instead of failing.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.SystemConversationBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of SystemConversationBean rows.
 */
public class SystemConversationBeanGreenDaoImpl extends CommonCacheImpl<SystemConversationBean> {

    @Inject
    public SystemConversationBeanGreenDaoImpl(Application application) {
        super(application);
    }

    /**
     * Returns the SQLite row id that greenDAO reports for the written row.
     */
    @Override
    public long saveSingleData(SystemConversationBean data) {
        return getWritableDaoSession().getSystemConversationBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<SystemConversationBean> data) {
        // A null or empty list returns before touching the session; any other list is written in
        // one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getSystemConversationBeanDao().insertOrReplaceInTx(data);
    }

    /**
     * Hard-coded false, so this table is never reported as stale.
     */
    @Override
    public boolean isInvalide() {
        return false;
    }

    /**
     * greenDAO's load yields null when no row has this key.
     */
    @Override
    public SystemConversationBean getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getSystemConversationBeanDao().load(key);
    }

    @Override
    public List<SystemConversationBean> getMultiDataFromCache() {
        return getReadableDaoSession().getSystemConversationBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getSystemConversationBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getSystemConversationBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(SystemConversationBean data) {
        getWritableDaoSession().getSystemConversationBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(SystemConversationBean data) {
        getWritableDaoSession().getSystemConversationBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(SystemConversationBean data) {
        return getWritableDaoSession().getSystemConversationBeanDao().insertOrReplace(data);
    }
}
