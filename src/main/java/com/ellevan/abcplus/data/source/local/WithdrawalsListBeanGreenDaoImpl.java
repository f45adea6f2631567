/*
 * Keeps WithdrawalsListBean rows in greenDAO by forwarding each cache call to the
 * WithdrawalsListBeanDao of the single session held in CommonCacheImpl. Inserts, saves and updates
 * all use insert-or-replace on the primary key, so repeated writes of one bean leave a single row.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.WithdrawalsListBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of WithdrawalsListBean rows.
 */
public class WithdrawalsListBeanGreenDaoImpl extends CommonCacheImpl<WithdrawalsListBean> {

    @Inject
    public WithdrawalsListBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(WithdrawalsListBean data) {
        return getWritableDaoSession().getWithdrawalsListBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<WithdrawalsListBean> data) {
        // Returns without database work for null or empty input; a non-empty list is written in
        // one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getWithdrawalsListBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false, so this cache never reports itself invalid.
        return false;
    }

    @Override
    public WithdrawalsListBean getSingleDataFromCache(Long key) {
        // greenDAO's load returns null when no row has the key.
        return getReadableDaoSession().getWithdrawalsListBeanDao().load(key);
    }

    @Override
    public List<WithdrawalsListBean> getMultiDataFromCache() {
        return getReadableDaoSession().getWithdrawalsListBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        // deleteAll empties only this table; caches for other entities sharing the session keep
        // their rows.
        getWritableDaoSession().getWithdrawalsListBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getWithdrawalsListBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(WithdrawalsListBean data) {
        getWritableDaoSession().getWithdrawalsListBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(WithdrawalsListBean data) {
        // Same call as saveSingleData, so updating a bean that is not stored inserts it.
        getWritableDaoSession().getWithdrawalsListBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(WithdrawalsListBean data) {
        return getWritableDaoSession().getWithdrawalsListBeanDao().insertOrReplace(data);
    }
}
