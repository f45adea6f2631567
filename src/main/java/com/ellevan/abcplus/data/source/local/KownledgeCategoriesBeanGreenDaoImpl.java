/*
 * Stores KownCategorysBean rows through the greenDAO session obtained from CommonCacheImpl, using
 * the readable session for reads and the writable one for writes; every method is a single DAO
 * call.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

public class KownledgeCategoriesBeanGreenDaoImpl extends CommonCacheImpl<KownCategorysBean> {


    @Inject
    public KownledgeCategoriesBeanGreenDaoImpl(Application application) {
        super(application);
    }

    /**
     * Returns false unconditionally, whatever the table holds.
     */
    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void deleteSingleCache(KownCategorysBean ad) {
        getWritableDaoSession().getKownCategorysBeanDao().delete(ad);
    }

    /**
     * Makes the same call as insertOrReplace below: a row with the bean's key is overwritten,
     * otherwise a new row is added, and the returned long is the row id.
     */
    @Override
    public long saveSingleData(KownCategorysBean bean) {
        return getWritableDaoSession().getKownCategorysBeanDao().insertOrReplace(bean);
    }

    /**
     * Uses a plain update, so it only changes a row already stored under the bean's key and never
     * inserts one.
     */
    @Override
    public void updateSingleData(KownCategorysBean bean) {
        getWritableDaoSession().getKownCategorysBeanDao().update(bean);
    }


    @Override
    public List<KownCategorysBean> getMultiDataFromCache() {
        return getReadableDaoSession().getKownCategorysBeanDao().loadAll();
    }

    @Override
    public KownCategorysBean getSingleDataFromCache(Long boardId) {
        return getReadableDaoSession().getKownCategorysBeanDao().load(boardId);
    }

    /**
     * insertOrReplaceInTx writes the whole list in one transaction, so a failure part way through
     * leaves none of the rows written.
     */
    @Override
    public void saveMultiData(List<KownCategorysBean> data) {
        getWritableDaoSession().getKownCategorysBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getKownCategorysBeanDao().deleteByKey(id);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getKownCategorysBeanDao().deleteAll();
    }

    @Override
    public long insertOrReplace(KownCategorysBean bean) {
        return getWritableDaoSession().getKownCategorysBeanDao().insertOrReplace(bean);
    }
}
