/*
 * Persists background request tasks in a greenDAO table through CommonCacheImpl. Its @Inject
 * constructor lets Dagger build it from an Application. Writes are split: saveSingleData uses a
 * plain insert, updateSingleData uses update, and insertOrReplace and saveMultiData replace rows
 * by key. getByUserId narrows reads to one user's tasks.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBeanDao;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * 后台请求任务表
 */

public class BackgroundRequestTaskBeanGreenDaoImpl extends CommonCacheImpl<BackgroundRequestTaskBean> {

    @Inject
    public BackgroundRequestTaskBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public void clearTable() {
        getWritableDaoSession().getBackgroundRequestTaskBeanDao().deleteAll();
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public List<BackgroundRequestTaskBean> getMultiDataFromCache() {
        return getReadableDaoSession().getBackgroundRequestTaskBeanDao().loadAll();
    }

    /**
     * Queries the readable session for every task whose User_id equals the given id.
     */
    public List<BackgroundRequestTaskBean> getByUserId(Long id){

        return getReadableDaoSession().getBackgroundRequestTaskBeanDao().queryBuilder().where(BackgroundRequestTaskBeanDao.Properties.User_id.eq(id)).list();
    }

    @Override
    public BackgroundRequestTaskBean getSingleDataFromCache(Long id) {
        return getReadableDaoSession().getBackgroundRequestTaskBeanDao().load(id);
    }

    @Override
    public long insertOrReplace(BackgroundRequestTaskBean data) {
        return getWritableDaoSession().getBackgroundRequestTaskBeanDao().insertOrReplace(data);
    }

    /**
     * A plain insert, so a task whose key is already stored fails on the table's key constraint
     * rather than replacing the row. insertOrReplace handles that case.
     */
    @Override
    public long saveSingleData(BackgroundRequestTaskBean data) {
        return getWritableDaoSession().getBackgroundRequestTaskBeanDao().insert(data);
    }

    /**
     * update matches rows by key, so a task that has no stored row is not inserted.
     */
    @Override
    public void updateSingleData(BackgroundRequestTaskBean data) {
        getWritableDaoSession().getBackgroundRequestTaskBeanDao().update(data);
    }

    @Override
    public void saveMultiData(List<BackgroundRequestTaskBean> data) {
        getWritableDaoSession().getBackgroundRequestTaskBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public void deleteSingleCache(Long id) {

    }

    @Override
    public void deleteSingleCache(BackgroundRequestTaskBean id) {
        // The task must not be null, because its getter is called first. A task without a key has
        // no row to delete, so the method returns before touching the writable session.
        if (id.getBackgroundtask_id()==null){
            return;
        }
        getWritableDaoSession().getBackgroundRequestTaskBeanDao().delete(id);
    }
}
