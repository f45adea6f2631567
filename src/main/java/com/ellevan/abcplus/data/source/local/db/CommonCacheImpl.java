/*
 * Base for the greenDAO caches. Subclasses implement the abstract CRUD methods and reach their
 * tables through getReadableDaoSession or getWritableDaoSession. Both getters are backed by one
 * static DaoSession, built lazily over the abcplus_db database.
 */
package com.ellevan.abcplus.data.source.local.db;

import android.content.Context;

import com.ellevan.abcplus.data.beans.DaoMaster;
import com.ellevan.abcplus.data.beans.DaoSession;

import java.util.List;

/**
 * Base of the app's greenDAO caches: every *GreenDaoImpl reads and writes its table through the one
 * DaoSession kept here over the app database.
 */
public abstract class CommonCacheImpl<T> {

    public static final String DB_NAME = "abcplus_db";

    /**
     * Static, so every cache instance shares one session for the application context it was built
     * with.
     */
    private static Context sAppContext;
    private static DaoSession sDaoSession;

    protected Context mContext;

    public CommonCacheImpl(Context context) {
        mContext = context;
    }

    /** One session over the app database per application. */
    private static synchronized DaoSession getDaoSession(Context context) {
        Context appContext = context.getApplicationContext();
        // Rebuilds only on first use or when the application context differs by reference from the
        // one stored. synchronized stops two threads from opening the database twice.
        if (sDaoSession == null || sAppContext != appContext) {
            // greenDAO's DevOpenHelper drops and recreates all tables when the schema version
            // changes.
            DaoMaster.DevOpenHelper openHelper = new DaoMaster.DevOpenHelper(appContext, DB_NAME);
            sDaoSession = new DaoMaster(openHelper.getWritableDb()).newSession();
            sAppContext = appContext;
        }
        return sDaoSession;
    }

    protected DaoSession getReadableDaoSession() {
        return getDaoSession(mContext);
    }

    /**
     * Returns the same session as getReadableDaoSession.
     */
    protected DaoSession getWritableDaoSession() {
        return getDaoSession(mContext);
    }

    public abstract long saveSingleData(T data);

    public abstract void saveMultiData(List<T> data);

    public abstract boolean isInvalide();

    public abstract T getSingleDataFromCache(Long key);

    public abstract List<T> getMultiDataFromCache();

    public abstract void clearTable();

    public abstract void deleteSingleCache(Long key);

    public abstract void deleteSingleCache(T data);

    public abstract void updateSingleData(T data);

    public abstract long insertOrReplace(T data);
}
