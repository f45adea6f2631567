/*
 * Persists FlushMessages rows through the greenDAO sessions inherited from CommonCacheImpl: reads
 * use the readable session and writes use the writable one. Both the save and update paths use
 * insert-or-replace on the primary key, so saving an entity whose key already exists replaces that
 * row.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.FlushMessages;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of FlushMessages rows.
 */
public class FlushMessageBeanGreenDaoImpl extends CommonCacheImpl<FlushMessages> {

    @Inject
    public FlushMessageBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(FlushMessages data) {
        return getWritableDaoSession().getFlushMessagesDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<FlushMessages> data) {
        // Returns without writing when the list is null or empty.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getFlushMessagesDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false; the cache is never treated as stale.
        return false;
    }

    @Override
    public FlushMessages getSingleDataFromCache(Long key) {
        // Yields null when no row has this key.
        return getReadableDaoSession().getFlushMessagesDao().load(key);
    }

    @Override
    public List<FlushMessages> getMultiDataFromCache() {
        return getReadableDaoSession().getFlushMessagesDao().loadAll();
    }

    @Override
    public void clearTable() {
        // Deletes every row of this table only; other tables are not touched.
        getWritableDaoSession().getFlushMessagesDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getFlushMessagesDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(FlushMessages data) {
        getWritableDaoSession().getFlushMessagesDao().delete(data);
    }

    @Override
    public void updateSingleData(FlushMessages data) {
        // Insert-or-replace here too, so an update on an absent key adds the row.
        getWritableDaoSession().getFlushMessagesDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(FlushMessages data) {
        return getWritableDaoSession().getFlushMessagesDao().insertOrReplace(data);
    }
}
