/*
 * Keeps TopDynamicBean rows in the greenDAO database. Each method fetches the TopDynamicBeanDao
 * from the session that CommonCacheImpl shares and makes one call on it. Reads go through the
 * readable getter and changes through the writable one, though both return the same session
 * object.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.TopDynamicBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of TopDynamicBean rows.
 */
public class TopDynamicBeanGreenDaoImpl extends CommonCacheImpl<TopDynamicBean> {

    @Inject
    public TopDynamicBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(TopDynamicBean data) {
        return getWritableDaoSession().getTopDynamicBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<TopDynamicBean> data) {
        // Null and empty lists are ignored; a non-empty list is written in a single transaction,
        // replacing rows whose keys match.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getTopDynamicBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public TopDynamicBean getSingleDataFromCache(Long key) {
        // Null when the key has no stored row.
        return getReadableDaoSession().getTopDynamicBeanDao().load(key);
    }

    @Override
    public List<TopDynamicBean> getMultiDataFromCache() {
        return getReadableDaoSession().getTopDynamicBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getTopDynamicBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getTopDynamicBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(TopDynamicBean data) {
        getWritableDaoSession().getTopDynamicBeanDao().delete(data);
    }

    /**
     * Same insert-or-replace as saveSingleData, so updating a bean whose key is not stored inserts
     * it.
     */
    @Override
    public void updateSingleData(TopDynamicBean data) {
        getWritableDaoSession().getTopDynamicBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(TopDynamicBean data) {
        return getWritableDaoSession().getTopDynamicBeanDao().insertOrReplace(data);
    }
}
