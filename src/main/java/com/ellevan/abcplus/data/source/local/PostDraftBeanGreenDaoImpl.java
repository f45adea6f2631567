/*
 * Stores PostDraftBean rows through the greenDAO sessions provided by CommonCacheImpl, with reads
 * on the readable session and writes on the writable one. Every save and update is
 * insert-or-replace on the primary key, so saving a draft again under the same key overwrites it.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.PostDraftBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of PostDraftBean rows.
 */
public class PostDraftBeanGreenDaoImpl extends CommonCacheImpl<PostDraftBean> {

    @Inject
    public PostDraftBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(PostDraftBean data) {
        return getWritableDaoSession().getPostDraftBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<PostDraftBean> data) {
        // Null or empty lists return early with no write.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getPostDraftBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false: the draft cache is never reported as invalid.
        return false;
    }

    @Override
    public PostDraftBean getSingleDataFromCache(Long key) {
        // Null when no draft has this key.
        return getReadableDaoSession().getPostDraftBeanDao().load(key);
    }

    @Override
    public List<PostDraftBean> getMultiDataFromCache() {
        return getReadableDaoSession().getPostDraftBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getPostDraftBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getPostDraftBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(PostDraftBean data) {
        // Deletes by the draft's own primary key.
        getWritableDaoSession().getPostDraftBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(PostDraftBean data) {
        // Insert-or-replace, so updating a draft that is not stored yet creates it.
        getWritableDaoSession().getPostDraftBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(PostDraftBean data) {
        return getWritableDaoSession().getPostDraftBeanDao().insertOrReplace(data);
    }
}
