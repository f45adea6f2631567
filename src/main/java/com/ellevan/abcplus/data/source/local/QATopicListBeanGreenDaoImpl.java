/*
 * Caches QATopicListBean rows and adds a title lookup and a listing that puts the three topics
 * with the most feeds first. querySortedTopics loads every row by descending id, sorts a copy with
 * compareByFeedCount, and splices the top three ahead of the rest.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.QATopicListBeanDao;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class QATopicListBeanGreenDaoImpl extends CommonCacheImpl<QATopicListBean>{

    public static final int MAX_RESULTS = 75;

    @Inject
    public QATopicListBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public void deleteSingleCache(QATopicListBean ad) {
        getWritableDaoSession().getQATopicListBeanDao().delete(ad);
    }

    /**
     * Uses a plain insert, unlike insertOrReplace below: a bean whose key is already stored makes
     * SQLite reject the row with a constraint error.
     */
    @Override
    public long saveSingleData(QATopicListBean bean) {
        return getWritableDaoSession().getQATopicListBeanDao().insert(bean);
    }

    @Override
    public void updateSingleData(QATopicListBean bean) {
        getWritableDaoSession().getQATopicListBeanDao().update(bean);
    }

    @Override
    public List<QATopicListBean> getMultiDataFromCache() {
        return getReadableDaoSession().getQATopicListBeanDao().loadAll();
    }


    /**
     * 加载缓存中的话题：动态数最多的前三个在前，其余按 id 倒序
     * @return
     */
    public List<QATopicListBean> querySortedTopics(){
        // Example: ids 5,4,3,2,1 with feeds 2,9,1,9,4 load as [5,4,3,2,1]. Sorting gives
        // [4,2,1,5,3], because the stable sort keeps id-descending order for the tie at 9. The top
        // three are [4,2,1] and the rest [5,3], so the result is [4,2,1,5,3]. With three or fewer
        // rows the result is just the feed-sorted list.
        List<QATopicListBean> topicListBeans = getReadableDaoSession().getQATopicListBeanDao().queryBuilder()
                .orderDesc(QATopicListBeanDao.Properties.Id)
                .list();

        List<QATopicListBean> hots = new ArrayList<>(topicListBeans);
        Collections.sort(hots, (o1, o2) -> compareByFeedCount(o1, o2));
        if (hots.size() > 3){
            hots = hots.subList(0, 3);
        }
        // Drops the chosen topics from the id-ordered list so they are not listed twice; hots
        // holds those same objects, so they match.
        topicListBeans.removeAll(hots);
        hots.addAll(topicListBeans);
        return hots;
    }


    @Override
    public QATopicListBean getSingleDataFromCache(Long boardId) {
        return getReadableDaoSession().getQATopicListBeanDao().load(boardId);
    }

    /**
     * unique() throws a DaoException if more than one row has this title and returns null if none
     * does.
     */
    public QATopicListBean findByTitle(String title) {
        return getReadableDaoSession().getQATopicListBeanDao()
                .queryBuilder()
                .where(QATopicListBeanDao.Properties.Title.eq(title))
                .unique();
    }

    @Override
    public long insertOrReplace(QATopicListBean bean) {
        return getWritableDaoSession().getQATopicListBeanDao().insertOrReplace(bean);
    }

    @Override
    public void saveMultiData(List<QATopicListBean> data) {
        getWritableDaoSession().getQATopicListBeanDao().insertOrReplaceInTx(data);
    }

    /**
     * Only null is skipped; an empty list still reaches insertOrReplaceInTx.
     */
    public void saveMultiDataIfNotNull(List<QATopicListBean> data){
        if (data == null){
            return;
        }
        else {
            getWritableDaoSession().getQATopicListBeanDao().insertOrReplaceInTx(data);
        }
    }

    @Override
    public void deleteSingleCache(Long id) {
        getWritableDaoSession().getQATopicListBeanDao().deleteByKey(id);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getQATopicListBeanDao().deleteAll();
    }


    /**
     * Descending comparator: the result is positive when rhs has more feeds, so larger counts sort
     * first; getCounts() must be non-null on both beans.
     */
    public static int compareByFeedCount(QATopicListBean lhs, QATopicListBean rhs) {
        return (int) (rhs.getCounts().getFeeds() - lhs.getCounts().getFeeds());
    }

}
