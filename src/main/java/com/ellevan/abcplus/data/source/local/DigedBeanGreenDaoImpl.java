/*
 * Cache of DigedBean rows held in greenDAO. Reads take the readable session and writes the
 * writable session, both from CommonCacheImpl, and every save or update path funnels into
 * insertOrReplace, so saving a bean whose key is already stored overwrites that row.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.DigedBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of DigedBean rows.
 */
public class DigedBeanGreenDaoImpl extends CommonCacheImpl<DigedBean> {

    @Inject
    public DigedBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(DigedBean data) {
        return getWritableDaoSession().getDigedBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<DigedBean> data) {
        // Nothing happens for a null or empty list; otherwise all rows go in one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getDigedBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false; no expiry rule is applied to these rows.
        return false;
    }

    @Override
    public DigedBean getSingleDataFromCache(Long key) {
        // Returns null when nothing is stored under the key.
        return getReadableDaoSession().getDigedBeanDao().load(key);
    }

    @Override
    public List<DigedBean> getMultiDataFromCache() {
        return getReadableDaoSession().getDigedBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getDigedBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getDigedBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(DigedBean data) {
        // Deletes the row whose key the given bean carries.
        getWritableDaoSession().getDigedBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(DigedBean data) {
        getWritableDaoSession().getDigedBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(DigedBean data) {
        return getWritableDaoSession().getDigedBeanDao().insertOrReplace(data);
    }
}
