/*
 * Cache of DynamicCommentBean rows in greenDAO with the usual key-based save, load and delete
 * calls, plus per-feed access through the Feed_mark column. getLocalCommentsByFeedMark queries
 * that column, and deleteCacheByFeedMark first loads the matching comments through it and then
 * deletes exactly those rows.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBeanDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of DynamicCommentBean rows.
 */
public class DynamicCommentBeanGreenDaoImpl extends CommonCacheImpl<DynamicCommentBean> {

    @Inject
    public DynamicCommentBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(DynamicCommentBean data) {
        return getWritableDaoSession().getDynamicCommentBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<DynamicCommentBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // All rows are written in one transaction, replacing any that have matching keys.
        getWritableDaoSession().getDynamicCommentBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public DynamicCommentBean getSingleDataFromCache(Long key) {
        // Returns null when the key has no row.
        return getReadableDaoSession().getDynamicCommentBeanDao().load(key);
    }

    @Override
    public List<DynamicCommentBean> getMultiDataFromCache() {
        return getReadableDaoSession().getDynamicCommentBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getDynamicCommentBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getDynamicCommentBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(DynamicCommentBean data) {
        getWritableDaoSession().getDynamicCommentBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(DynamicCommentBean data) {
        getWritableDaoSession().getDynamicCommentBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(DynamicCommentBean data) {
        return getWritableDaoSession().getDynamicCommentBeanDao().insertOrReplace(data);
    }

    /** The comments kept on this phone for a feed, newest first. */
    public List<DynamicCommentBean> getLocalCommentsByFeedMark(Long feedMark) {
        // Matches Feed_mark exactly and sorts by Comment_mark from high to low; list() gives an
        // empty list, not null, when nothing matches.
        return getReadableDaoSession().getDynamicCommentBeanDao().queryBuilder()
                .where(DynamicCommentBeanDao.Properties.Feed_mark.eq(feedMark))
                .orderDesc(DynamicCommentBeanDao.Properties.Comment_mark)
                .list();
    }

    /**
     * Deletes a feed's comments in one transaction: with comments marked 5, 3 and 1 under one
     * feed, all three are read and then removed together; with none, nothing is written.
     */
    public void deleteCacheByFeedMark(Long feedMark) {
        List<DynamicCommentBean> comments = getLocalCommentsByFeedMark(feedMark);
        // The emptiness check relies on list() never returning null, and it avoids opening a write
        // when there are no rows.
        if (!comments.isEmpty()) {
            getWritableDaoSession().getDynamicCommentBeanDao().deleteInTx(comments);
        }
    }
}
