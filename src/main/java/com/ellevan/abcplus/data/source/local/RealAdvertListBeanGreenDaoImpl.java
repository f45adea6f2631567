/*
 * Caches RealAdvertListBean rows through the greenDAO sessions from CommonCacheImpl, reading
 * through the readable session and writing through the writable one. Every save and update is
 * insert-or-replace on the primary key, so writing an entry whose key is already stored overwrites
 * it instead of failing.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of RealAdvertListBean rows.
 */
public class RealAdvertListBeanGreenDaoImpl extends CommonCacheImpl<RealAdvertListBean> {

    @Inject
    public RealAdvertListBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(RealAdvertListBean data) {
        return getWritableDaoSession().getRealAdvertListBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<RealAdvertListBean> data) {
        // A null or empty list returns early, and nothing is written.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getRealAdvertListBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false, so the cache never reports itself as invalid.
        return false;
    }

    @Override
    public RealAdvertListBean getSingleDataFromCache(Long key) {
        // greenDAO's load returns null if no row has this key.
        return getReadableDaoSession().getRealAdvertListBeanDao().load(key);
    }

    @Override
    public List<RealAdvertListBean> getMultiDataFromCache() {
        return getReadableDaoSession().getRealAdvertListBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        // Empties this table; rows in other tables stay untouched.
        getWritableDaoSession().getRealAdvertListBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getRealAdvertListBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(RealAdvertListBean data) {
        getWritableDaoSession().getRealAdvertListBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(RealAdvertListBean data) {
        // Insert-or-replace, so updating a key that is not stored adds it.
        getWritableDaoSession().getRealAdvertListBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(RealAdvertListBean data) {
        return getWritableDaoSession().getRealAdvertListBeanDao().insertOrReplace(data);
    }
}
