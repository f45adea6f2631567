/*
 * Stores DynamicDetailBean rows through the greenDAO sessions that CommonCacheImpl provides:
 * writes use the writable session and reads use the readable one. Every save and update is an
 * insert-or-replace keyed on the entity's primary key, so an existing row is overwritten rather
 * than rejected. getLastFeedByTopicId reuses getMultiDataFromCache and filters the whole table in
 * memory instead of querying.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of DynamicDetailBean rows.
 */
public class DynamicDetailBeanGreenDaoImpl extends CommonCacheImpl<DynamicDetailBean> {

    @Inject
    public DynamicDetailBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(DynamicDetailBean data) {
        return getWritableDaoSession().getDynamicDetailBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<DynamicDetailBean> data) {
        // A null or empty list returns before the writable session is fetched, so no empty
        // transaction runs.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getDynamicDetailBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false, so this cache never reports itself as invalid.
        return false;
    }

    @Override
    public DynamicDetailBean getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getDynamicDetailBeanDao().load(key);
    }

    @Override
    public List<DynamicDetailBean> getMultiDataFromCache() {
        return getReadableDaoSession().getDynamicDetailBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getDynamicDetailBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getDynamicDetailBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(DynamicDetailBean data) {
        getWritableDaoSession().getDynamicDetailBeanDao().delete(data);
    }

    /**
     * Same insert-or-replace as saving, so updating a row that does not exist inserts it.
     */
    @Override
    public void updateSingleData(DynamicDetailBean data) {
        getWritableDaoSession().getDynamicDetailBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(DynamicDetailBean data) {
        return getWritableDaoSession().getDynamicDetailBeanDao().insertOrReplace(data);
    }

    /** The newest feed kept on this phone that was posted to the Q&A topic, or null. */
    public DynamicDetailBean getLastFeedByTopicId(Long topicId) {
        DynamicDetailBean last = null;
        // Loads every row of the table, so the cost grows with the table size, not with the number
        // of matches.
        for (DynamicDetailBean feed : getMultiDataFromCache()) {
            // A null topicId skips every feed, so the result is null; feeds that have no topic
            // bean are skipped as well.
            if (feed.getQATopicListBean() == null || topicId == null
                    || !topicId.equals(feed.getQATopicListBean().getId())) {
                continue;
            }
            // Strict greater-than keeps the first of equal marks in loadAll order: marks 5, 9, 9
            // return the first 9.
            if (last == null || feed.getFeed_mark() > last.getFeed_mark()) {
                last = feed;
            }
        }
        return last;
    }
}
