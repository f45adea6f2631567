/*
 * Cache of ChatGroupBean rows stored through greenDAO. Reads use the readable session and writes
 * the writable one, both from CommonCacheImpl; every save and update path calls insertOrReplace,
 * so a group whose key is already stored replaces the old row.
 */
package com.ellevan.abcplus.data.source.local;

import android.app.Application;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import java.util.List;

import javax.inject.Inject;

/**
 * Cache of ChatGroupBean rows.
 */
public class ChatGroupBeanGreenDaoImpl extends CommonCacheImpl<ChatGroupBean> {

    /**
     * Dagger builds this through ChatGroupBeanGreenDaoImpl_Factory, which hands the Application on
     * to CommonCacheImpl.
     */
    @Inject
    public ChatGroupBeanGreenDaoImpl(Application application) {
        super(application);
    }

    @Override
    public long saveSingleData(ChatGroupBean data) {
        // Returns the row id that greenDAO reports for the written row.
        return getWritableDaoSession().getChatGroupBeanDao().insertOrReplace(data);
    }

    @Override
    public void saveMultiData(List<ChatGroupBean> data) {
        // A null or empty list is ignored before any session is fetched.
        if (data == null || data.isEmpty()) {
            return;
        }
        getWritableDaoSession().getChatGroupBeanDao().insertOrReplaceInTx(data);
    }

    @Override
    public boolean isInvalide() {
        return false;
    }

    @Override
    public ChatGroupBean getSingleDataFromCache(Long key) {
        // Returns null when the key has no row.
        return getReadableDaoSession().getChatGroupBeanDao().load(key);
    }

    @Override
    public List<ChatGroupBean> getMultiDataFromCache() {
        return getReadableDaoSession().getChatGroupBeanDao().loadAll();
    }

    @Override
    public void clearTable() {
        // Removes every row of this table but touches no other table.
        getWritableDaoSession().getChatGroupBeanDao().deleteAll();
    }

    @Override
    public void deleteSingleCache(Long key) {
        getWritableDaoSession().getChatGroupBeanDao().deleteByKey(key);
    }

    @Override
    public void deleteSingleCache(ChatGroupBean data) {
        getWritableDaoSession().getChatGroupBeanDao().delete(data);
    }

    @Override
    public void updateSingleData(ChatGroupBean data) {
        getWritableDaoSession().getChatGroupBeanDao().insertOrReplace(data);
    }

    @Override
    public long insertOrReplace(ChatGroupBean data) {
        return getWritableDaoSession().getChatGroupBeanDao().insertOrReplace(data);
    }
}
