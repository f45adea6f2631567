/*
 * Stores WalletBean rows in the app's greenDAO database. Each method gets the WalletBeanDao from
 * the session that CommonCacheImpl shares and makes one call on it. Saves and updates replace any
 * row with the same primary key.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.WalletBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of WalletBean rows.
 */
public class WalletBeanGreenDaoImpl extends CommonCacheImpl<WalletBean> {

    @Inject
    public WalletBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(WalletBean data) {
        return getWritableDaoSession().getWalletBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<WalletBean> data) {
        // Null or empty lists return early; other lists are written in one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getWalletBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Hard-coded false; nothing in this class marks the wallet table stale.
        return false;
    }

    @Override
    public WalletBean getSingleDataFromCache(Long key) {
        // Null when the key is absent.
        return getReadableDaoSession().getWalletBeanDao().load(key);
    }

    @Override
    public List<WalletBean> getMultiDataFromCache() {
        return getReadableDaoSession().getWalletBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getWalletBeanDao().deleteAll();
    }

    /**
     * Removes the row with this key; a key with no row deletes nothing.
     */
    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getWalletBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(WalletBean data) {
        getWritableDaoSession().getWalletBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(WalletBean data) {
        getWritableDaoSession().getWalletBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(WalletBean data) {
        return getWritableDaoSession().getWalletBeanDao().insertOrReplace(data);
    }
}
