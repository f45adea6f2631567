/*
 * Maps each CommonCacheImpl operation for GoodsCategoriesBean directly onto greenDAO's
 * GoodsCategoriesBeanDao, with reads on the readable session and writes on the writable one.
 * saveSingleData and insertOrReplace make the same call. saveMultiData upserts the list in one
 * transaction without clearing the table first, so rows left out of a later list stay in the
 * table.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

public class GoodsCategoriesBeanGreenDaoImpl extends CommonCacheImpl<GoodsCategoriesBean> {

    @Inject
    public GoodsCategoriesBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getGoodsCategoriesBeanDao().deleteAll();
    }

    @Override
    public void updateSingleData(GoodsCategoriesBean data) {
        // update writes by primary key, so the bean must carry the key of an existing row.
        getWritableDaoSession().getGoodsCategoriesBeanDao().update(data);
    }

    @Override
    public List<GoodsCategoriesBean> getMultiDataFromCache() {
        return getReadableDaoSession().getGoodsCategoriesBeanDao().loadAll();
    }

    @Override
    public GoodsCategoriesBean getSingleDataFromCache(Long id) {
        // load returns null when no row has this key.
        return getReadableDaoSession().getGoodsCategoriesBeanDao().load(id);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void saveMultiData(List<GoodsCategoriesBean> data) {
        getWritableDaoSession().getGoodsCategoriesBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public long saveSingleData(GoodsCategoriesBean data) {
        return getWritableDaoSession().getGoodsCategoriesBeanDao().insertOrReplace(data);
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getGoodsCategoriesBeanDao().deleteByKey(id);
    }

    @Override
    public long insertOrReplace(GoodsCategoriesBean data) {
        return getWritableDaoSession().getGoodsCategoriesBeanDao().insertOrReplace(data);
    }

    @Override
    public void deleteSingleCache(GoodsCategoriesBean data) {
        getWritableDaoSession().getGoodsCategoriesBeanDao().delete(data);
    }
}
