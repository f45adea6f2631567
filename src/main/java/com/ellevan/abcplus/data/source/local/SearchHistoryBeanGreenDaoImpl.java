/*
 * Keeps search history rows (SearchHistoryBean) through the greenDAO sessions from
 * CommonCacheImpl, with the usual insert-or-replace, load and delete methods. saveSearchHistory,
 * and saveKeyWord which only forwards to it, look up a row by content and type, reuse it if one is
 * found, stamp the current time and write it back. Repeated searches through this path therefore
 * do not add a second row for the same pair.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.SearchHistoryBean;
import android.text.TextUtils;
import com.ellevan.abcplus.data.beans.SearchHistoryBeanDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of SearchHistoryBean rows.
 */
public class SearchHistoryBeanGreenDaoImpl extends CommonCacheImpl<SearchHistoryBean> {

    @Inject
    public SearchHistoryBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(SearchHistoryBean data) {
        return getWritableDaoSession().getSearchHistoryBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<SearchHistoryBean> data) {
        // Null or empty lists return without writing.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getSearchHistoryBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        // Always false; the history cache never reports itself as invalid.
        return false;
    }

    @Override
    public SearchHistoryBean getSingleDataFromCache(Long key) {
        return getReadableDaoSession().getSearchHistoryBeanDao().load(key);
    }

    @Override
    public List<SearchHistoryBean> getMultiDataFromCache() {
        return getReadableDaoSession().getSearchHistoryBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getSearchHistoryBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getSearchHistoryBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(SearchHistoryBean data) {
        getWritableDaoSession().getSearchHistoryBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(SearchHistoryBean data) {
        getWritableDaoSession().getSearchHistoryBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(SearchHistoryBean data) {
        return getWritableDaoSession().getSearchHistoryBeanDao().insertOrReplace(data);
    }

    /**
     * Records a search of the given page type (a SearchModel value). Searching the same words
     * again only moves them to the front.
     */
    public void saveSearchHistory(String content, int type) {
        // Null or empty text is ignored, so blank searches are never recorded.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // unique() expects at most one match, and a second match makes it throw. Reusing the found
        // row below is what keeps each content and type pair to a single row.
        SearchHistoryBean history = getReadableDaoSession().getSearchHistoryBeanDao().queryBuilder()
                .where(SearchHistoryBeanDao.Properties.Content.eq(content),
                        SearchHistoryBeanDao.Properties.Type.eq(type))
                .unique();
        if (history == null) {
            history = new SearchHistoryBean();
            history.setContent(content);
            history.setType(type);
        }
        // Set on both new and found rows, so a repeated search only refreshes its time.
        history.setCreate_time(System.currentTimeMillis());
        // A found row carries its key, so this overwrites it in place instead of inserting a
        // duplicate.
        getWritableDaoSession().getSearchHistoryBeanDao().insertOrReplace(history);
    }

    /**
     * Follows the same rules as saveSearchHistory, so blank keywords are dropped.
     */
    public void saveKeyWord(String keyWord, int type) {
        saveSearchHistory(keyWord, type);
    }
}
