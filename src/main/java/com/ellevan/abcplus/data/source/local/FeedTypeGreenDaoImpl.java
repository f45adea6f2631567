/*
 * Keeps the feed type list in a local greenDAO table and carries each type's cached
 * DynamicDetailBean list across refreshes. saveMultiData replaces the whole table, but first
 * copies each stored row's cache onto the incoming bean with the same id. saveSingleData puts a
 * bean's new cache in front of its stored one and caps the result. getMultiDataFromCache drops
 * rows with no id or name and rows with the fixed ids, so the entries saveMultiData appends are
 * stored but never returned there.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;
import android.text.TextUtils;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.FeedTypeBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;
import com.evratix.baseproject.base.TSListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * @Describe 对应app中的频道
 */
public class FeedTypeGreenDaoImpl extends CommonCacheImpl<FeedTypeBean> {


    @Inject
    public FeedTypeGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public List<FeedTypeBean> getMultiDataFromCache() {
        // A null or empty result from loadAll gives an empty list, so callers never receive null.
        List<FeedTypeBean> typeBeans = getReadableDaoSession().getFeedTypeBeanDao().loadAll();
        ArrayList<FeedTypeBean> cleanTypeBeans = new ArrayList<>();
        if (typeBeans != null && !typeBeans.isEmpty()) {
            for (FeedTypeBean typeBean : typeBeans) {
                // A row is kept only when it has a non-null id and a non-empty name, and its id is
                // none of 100076 through 100079.
                if (typeBean.getId() != null && !TextUtils.isEmpty(typeBean.getName())
                        && (typeBean.getId() != 100077
                        && typeBean.getId() != 100079
                        && typeBean.getId() != 100076
                        && typeBean.getId() != 100078
                )
                ) {
                    cleanTypeBeans.add(typeBean);
                }
            }
        }
        return cleanTypeBeans;
    }

    @Override
    public long saveSingleData(FeedTypeBean data) {
        // The stored row is read before the insert below, because insertOrReplace would overwrite
        // its cache.
        FeedTypeBean beanCache = getSingleDataFromCache(data.getId());
        ArrayList<DynamicDetailBean> mergeCaches = new ArrayList<>();
        // When there is no stored row or no stored cache, the bean is saved as given and its list
        // is not capped.
        if (beanCache != null && beanCache.getCache() != null) {
            if (data.getCache() == null) {
                data.setCache(new ArrayList<>());
            }
            // New entries go first and stored ones after, and anything past DEFAULT_PAGE_DB_SIZE
            // is cut from the end. With 15 new and 10 stored entries and a size of 20, the last 5
            // stored entries are dropped.
            mergeCaches.addAll(data.getCache());
            mergeCaches.addAll(beanCache.getCache());
            if (mergeCaches.size() > TSListFragment.DEFAULT_PAGE_DB_SIZE) {
                mergeCaches.subList(TSListFragment.DEFAULT_PAGE_DB_SIZE, mergeCaches.size()).clear();
            }
            data.setCache(mergeCaches);
        }
        return getWritableDaoSession().getFeedTypeBeanDao().insertOrReplace(data);
    }


    @Override
    public void saveMultiData(List<FeedTypeBean> data) {
        // A null list empties the table instead of saving anything.
        if (data == null) {
            clearTable();
            return;
        }
        // 默认追加的几个固定入口
        FeedTypeBean typeBean = new FeedTypeBean();
        typeBean.setId(100077L);
        data.add(typeBean);


        typeBean = new FeedTypeBean();
        typeBean.setId(100079L);
        data.add(typeBean);

        typeBean = new FeedTypeBean();
        typeBean.setId(100076L);
        data.add(typeBean);


        // Each cache is looked up before clearTable runs below. Reversing that order would lose
        // every cached list.
        for (FeedTypeBean feedSourceBean : data) {
            FeedTypeBean beanCache = getSingleDataFromCache(feedSourceBean.getId());
            // 如果是新增加的type 则直接继续循环
            if (beanCache == null) {
                continue;
            }
            feedSourceBean.setCache(beanCache.getCache());
        }
        // Rows whose ids are not in the new list are removed here, not kept.
        clearTable();
        getWritableDaoSession().getFeedTypeBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public FeedTypeBean getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getFeedTypeBeanDao().load(id);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getFeedTypeBeanDao().deleteAll();
    }

    @Override
    public void updateSingleData(FeedTypeBean data) {

    }

    @Override
    public void deleteSingleCache(Long id) {

    }

    @Override
    public void deleteSingleCache(FeedTypeBean data) {

    }

    @Override
    public long insertOrReplace(FeedTypeBean data) {
        return 0;
    }
}
