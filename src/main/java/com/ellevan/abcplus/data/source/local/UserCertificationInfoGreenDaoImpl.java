/*
 * Caches UserCertificationInfo rows in greenDAO by forwarding each call to the
 * UserCertificationInfoDao of the session that CommonCacheImpl keeps for the whole app. Saving,
 * updating and insertOrReplace all run the same insert-or-replace, so a bean whose key already has
 * a row overwrites it.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.UserCertificationInfo;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of UserCertificationInfo rows.
 */
public class UserCertificationInfoGreenDaoImpl extends CommonCacheImpl<UserCertificationInfo> {

    @Inject
    public UserCertificationInfoGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(UserCertificationInfo data) {
        return getWritableDaoSession().getUserCertificationInfoDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<UserCertificationInfo> data) {
        // Does no database work for null or empty input; a non-empty list is written inside one
        // transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getUserCertificationInfoDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Constant false; this cache never reports itself invalid.
        return false;
    }

    @Override
    public UserCertificationInfo getSingleDataFromCache(Long key) {
        // greenDAO answers null for a key with no row.
        return getReadableDaoSession().getUserCertificationInfoDao().load(key);
    }

    @Override
    public List<UserCertificationInfo> getMultiDataFromCache() {
        return getReadableDaoSession().getUserCertificationInfoDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getUserCertificationInfoDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getUserCertificationInfoDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(UserCertificationInfo data) {
        // greenDAO takes the primary key from the bean and deletes the row with that key.
        getWritableDaoSession().getUserCertificationInfoDao().delete(data);
    }

    @Override
    public void updateSingleData(UserCertificationInfo data) {
        getWritableDaoSession().getUserCertificationInfoDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(UserCertificationInfo data) {
        return getWritableDaoSession().getUserCertificationInfoDao().insertOrReplace(data);
    }
}
