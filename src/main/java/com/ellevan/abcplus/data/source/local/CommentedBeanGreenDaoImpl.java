/*
 * Cache of CommentedBean rows in greenDAO. Loads go through the readable session and all writes
 * through the writable one from CommonCacheImpl; single saves, updates and insertOrReplace all
 * call the DAO's insertOrReplace, and saveMultiData writes a list in one transaction.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.CommentedBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of CommentedBean rows.
 */
public class CommentedBeanGreenDaoImpl extends CommonCacheImpl<CommentedBean> {

    @Inject
    public CommentedBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(CommentedBean data) {
        // Returns the row id of the written row; a row with the same key is replaced.
        return getWritableDaoSession().getCommentedBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<CommentedBean> data) {
        // Skips null and empty lists so no transaction is started.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getCommentedBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public CommentedBean getSingleDataFromCache(Long key) {
        // Yields null when no row has the key.
        return getReadableDaoSession().getCommentedBeanDao().load(key);
    }

    @Override
    public List<CommentedBean> getMultiDataFromCache() {
        return getReadableDaoSession().getCommentedBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getCommentedBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        // Deletes by primary key; the overload below deletes by the key held in the given bean.
        getWritableDaoSession().getCommentedBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(CommentedBean data) {
        getWritableDaoSession().getCommentedBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(CommentedBean data) {
        getWritableDaoSession().getCommentedBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(CommentedBean data) {
        return getWritableDaoSession().getCommentedBeanDao().insertOrReplace(data);
    }
}
