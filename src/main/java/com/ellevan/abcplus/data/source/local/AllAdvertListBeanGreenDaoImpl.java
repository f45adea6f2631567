/*
 * Cache of AllAdverListBean rows backed by greenDAO, with the same key-based save, load and delete
 * calls as the other caches, plus lookups by advert space. Each space helper passes one of the
 * space constants to getAdvertBySpace, which queries the Space column for an exact match.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.AllAdverListBeanDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of AllAdverListBean rows.
 */
public class AllAdvertListBeanGreenDaoImpl extends CommonCacheImpl<AllAdverListBean> {

    @Inject
    public AllAdvertListBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(AllAdverListBean data) {
        return getWritableDaoSession().getAllAdverListBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<AllAdverListBean> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Saves the whole list in one transaction, so a failure partway leaves none of it written.
        getWritableDaoSession().getAllAdverListBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public AllAdverListBean getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getAllAdverListBeanDao().load(key);
    }

    @Override
    public List<AllAdverListBean> getMultiDataFromCache() {
        return getReadableDaoSession().getAllAdverListBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getAllAdverListBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getAllAdverListBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(AllAdverListBean data) {
        getWritableDaoSession().getAllAdverListBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(AllAdverListBean data) {
        getWritableDaoSession().getAllAdverListBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(AllAdverListBean data) {
        return getWritableDaoSession().getAllAdverListBeanDao().insertOrReplace(data);
    }

    /** Advert spaces, as the server names them. */
    public static final String SPACE_BOOT = "boot";
    /**
     * Each constant must equal the stored Space value exactly, since getAdvertBySpace compares
     * with eq and no case folding.
     */
    public static final String SPACE_INFO_BANNER = "info:banner";
    public static final String SPACE_INFO_LIST = "info:list";
    public static final String SPACE_GOODS_DETAIL = "mall:goods_detail";
    public static final String SPACE_QA_TOPIC = "question:topic";

    /** The adverts of a space, or null when none are stored. */
    public AllAdverListBean getAdvertBySpace(String space) {
        // unique() yields null when no row matches and throws when more than one row holds the
        // same space, so each space must appear at most once in the table.
        return getReadableDaoSession().getAllAdverListBeanDao().queryBuilder()
                .where(AllAdverListBeanDao.Properties.Space.eq(space))
                .unique();
    }

    /**
     * These four helpers differ only in the constant they pass, so a new space needs a constant
     * and a helper of the same shape.
     */
    public AllAdverListBean getInfoBannerAdvert() {
        return getAdvertBySpace(SPACE_INFO_BANNER);
    }

    public AllAdverListBean getInfoListAdvert() {
        return getAdvertBySpace(SPACE_INFO_LIST);
    }

    public AllAdverListBean getGoodsDetailAdvert() {
        return getAdvertBySpace(SPACE_GOODS_DETAIL);
    }

    public AllAdverListBean getQATopicAdvert() {
        return getAdvertBySpace(SPACE_QA_TOPIC);
    }

    /** The boot adverts, or null when none are stored. */
    public AllAdverListBean getSingleDataFromCache() {
        // This no-argument overload looks up by space, not by key, unlike
        // getSingleDataFromCache(Long key) above.
        return getAdvertBySpace(SPACE_BOOT);
    }
}
