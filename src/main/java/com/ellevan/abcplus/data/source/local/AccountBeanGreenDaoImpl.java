/*
 * Cache of AccountBean rows backed by greenDAO: writes go through the writable DAO session and
 * reads through the readable one, both supplied by CommonCacheImpl. Saving, updating and
 * insertOrReplace all end in the DAO's insertOrReplace, so a row with an existing key is
 * overwritten rather than rejected.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.AccountBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of AccountBean rows.
 */
public class AccountBeanGreenDaoImpl extends CommonCacheImpl<AccountBean> {

    @Inject
    public AccountBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(AccountBean data) {
        return getWritableDaoSession().getAccountBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<AccountBean> data) {
        // Null or empty input returns at once, so no transaction is opened with nothing to write.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getAccountBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always returns false; nothing here ever marks the cached rows as invalid.
        return false;
    }

    @Override
    public AccountBean getSingleDataFromCache(Long key) {
        // Returns null when no row has this key.
        return getReadableDaoSession().getAccountBeanDao().load(key);
    }

    @Override
    public List<AccountBean> getMultiDataFromCache() {
        return getReadableDaoSession().getAccountBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getAccountBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        // Deleting a key that has no row changes nothing.
        getWritableDaoSession().getAccountBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(AccountBean data) {
        getWritableDaoSession().getAccountBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(AccountBean data) {
        getWritableDaoSession().getAccountBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(AccountBean data) {
        return getWritableDaoSession().getAccountBeanDao().insertOrReplace(data);
    }
}
