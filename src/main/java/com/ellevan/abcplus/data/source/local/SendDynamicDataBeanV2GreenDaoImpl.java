/*
 * Stores SendDynamicDataBeanV2 rows through the greenDAO sessions inherited from CommonCacheImpl,
 * reading through the readable session and writing through the writable one. Save, update and
 * insertOrReplace all use insert-or-replace on the primary key, so storing an entity under an
 * existing key replaces the earlier row rather than raising a conflict.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.SendDynamicDataBeanV2;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of SendDynamicDataBeanV2 rows.
 */
public class SendDynamicDataBeanV2GreenDaoImpl extends CommonCacheImpl<SendDynamicDataBeanV2> {

    @Inject
    public SendDynamicDataBeanV2GreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(SendDynamicDataBeanV2 data) {
        return getWritableDaoSession().getSendDynamicDataBeanV2Dao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<SendDynamicDataBeanV2> data) {
        // Returns early on a null or empty list, so the batch write is skipped.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getSendDynamicDataBeanV2Dao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false, so this cache is never reported as invalid.
        return false;
    }

    @Override
    public SendDynamicDataBeanV2 getSingleDataFromCache(Long key) {
        // Null when no stored row has this key.
        return getReadableDaoSession().getSendDynamicDataBeanV2Dao().load(key);
    }

    @Override
    public List<SendDynamicDataBeanV2> getMultiDataFromCache() {
        return getReadableDaoSession().getSendDynamicDataBeanV2Dao().loadAll();
    }

    @Override
    public void clearTable() {
        // Clears every row in this table only.
        getWritableDaoSession().getSendDynamicDataBeanV2Dao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getSendDynamicDataBeanV2Dao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(SendDynamicDataBeanV2 data) {
        getWritableDaoSession().getSendDynamicDataBeanV2Dao().delete(data);
    }

    @Override
    public void updateSingleData(SendDynamicDataBeanV2 data) {
        // Insert-or-replace, so an update on a key that is not stored inserts the row.
        getWritableDaoSession().getSendDynamicDataBeanV2Dao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(SendDynamicDataBeanV2 data) {
        return getWritableDaoSession().getSendDynamicDataBeanV2Dao().insertOrReplace(data);
    }
}
