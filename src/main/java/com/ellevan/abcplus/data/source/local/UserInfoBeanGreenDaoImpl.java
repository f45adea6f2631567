/*
 * Caches UserInfoBean rows in greenDAO, sending each call to the UserInfoBeanDao of the session
 * shared through CommonCacheImpl. It adds one lookup that takes the user id as text and turns it
 * into the numeric primary key before reading.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of UserInfoBean rows.
 */
public class UserInfoBeanGreenDaoImpl extends CommonCacheImpl<UserInfoBean> {

    @Inject
    public UserInfoBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(UserInfoBean data) {
        return getWritableDaoSession().getUserInfoBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<UserInfoBean> data) {
        // Null or empty lists return early; other lists go in one transaction.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getUserInfoBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public UserInfoBean getSingleDataFromCache(Long key) {
        // Yields null when the key is not stored.
        return getReadableDaoSession().getUserInfoBeanDao().load(key);
    }

    @Override
    public List<UserInfoBean> getMultiDataFromCache() {
        return getReadableDaoSession().getUserInfoBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getUserInfoBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getUserInfoBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(UserInfoBean data) {
        getWritableDaoSession().getUserInfoBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(UserInfoBean data) {
        getWritableDaoSession().getUserInfoBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(UserInfoBean data) {
        return getWritableDaoSession().getUserInfoBeanDao().insertOrReplace(data);
    }

    /** The stored user whose id is the given text, or null. */
    public UserInfoBean getUserInfoById(String userId) {
        try {
            // Parses the text as a decimal long key. "42" loads key 42, while null, "abc", " 42"
            // or a number past the long range throw NumberFormatException, which is turned into
            // null just like a missing row.
            return getSingleDataFromCache(Long.parseLong(userId));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
