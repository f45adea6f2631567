/*
 * Keeps RechargeSuccessBean rows in greenDAO via the sessions CommonCacheImpl provides, with reads
 * on the readable session and writes on the writable one. All writes go through insert-or-replace
 * keyed on the primary key, so repeating a save with the same key replaces the row rather than
 * adding a second one.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.RechargeSuccessBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of RechargeSuccessBean rows.
 */
public class RechargeSuccessBeanGreenDaoImpl extends CommonCacheImpl<RechargeSuccessBean> {

    @Inject
    public RechargeSuccessBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(RechargeSuccessBean data) {
        return getWritableDaoSession().getRechargeSuccessBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<RechargeSuccessBean> data) {
        // Null or empty input returns at once without touching the table.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getRechargeSuccessBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Fixed false: the cache is never considered invalid.
        return false;
    }

    @Override
    public RechargeSuccessBean getSingleDataFromCache(Long key) {
        // Returns null when no record has this key.
        return getReadableDaoSession().getRechargeSuccessBeanDao().load(key);
    }

    @Override
    public List<RechargeSuccessBean> getMultiDataFromCache() {
        return getReadableDaoSession().getRechargeSuccessBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getRechargeSuccessBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getRechargeSuccessBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(RechargeSuccessBean data) {
        // Deletes by the record's own primary key.
        getWritableDaoSession().getRechargeSuccessBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(RechargeSuccessBean data) {
        // The same upsert as saving, so updating a missing record inserts it.
        getWritableDaoSession().getRechargeSuccessBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(RechargeSuccessBean data) {
        return getWritableDaoSession().getRechargeSuccessBeanDao().insertOrReplace(data);
    }
}
