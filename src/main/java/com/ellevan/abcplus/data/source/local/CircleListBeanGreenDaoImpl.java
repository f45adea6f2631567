/*
 * Cache of CircleListBean rows kept in a greenDAO table. Every method fetches a session from
 * CommonCacheImpl, readable for loads and writable for changes, and calls the matching
 * CircleListBeanDao method; the save, update and insertOrReplace methods share one write,
 * insertOrReplace, which overwrites a row with the same key.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of CircleListBean rows.
 */
public class CircleListBeanGreenDaoImpl extends CommonCacheImpl<CircleListBean> {

    @Inject
    public CircleListBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(CircleListBean data) {
        return getWritableDaoSession().getCircleListBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<CircleListBean> data) {
        // Returns early on null or empty input, so insertOrReplaceInTx only runs with rows to
        // write.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getCircleListBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Hard-coded false regardless of what the table holds.
        return false;
    }

    @Override
    public CircleListBean getSingleDataFromCache(Long key) {
        // A missing key gives null, not an exception.
        return getReadableDaoSession().getCircleListBeanDao().load(key);
    }

    @Override
    public List<CircleListBean> getMultiDataFromCache() {
        return getReadableDaoSession().getCircleListBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getCircleListBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getCircleListBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(CircleListBean data) {
        getWritableDaoSession().getCircleListBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(CircleListBean data) {
        // Goes through insertOrReplace, so updating a row that does not exist inserts it.
        getWritableDaoSession().getCircleListBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(CircleListBean data) {
        return getWritableDaoSession().getCircleListBeanDao().insertOrReplace(data);
    }
}
