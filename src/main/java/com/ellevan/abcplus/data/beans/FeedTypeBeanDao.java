/*
 * Maps FeedTypeBean to a three-column SQLite table made of the key, the name and a JSON text
 * column that holds the cached DynamicDetailBean list. On writes, bindValues binds each non-null
 * field at its 1-based parameter and turns the list into JSON through cacheConverter. On reads,
 * readEntity fills a new or existing entity from cursor columns offset+0 to offset+2 and parses
 * the JSON back into a list. updateKeyAfterInsert writes the generated row id into the entity, so
 * later updates and deletes can find the row. Column order in CREATE TABLE, the Properties
 * ordinals and the indices used in binding and reading all have to agree.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.util.List;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.ellevan.abcplus.data.beans.convert.GsonPropertyConverter;
import com.google.gson.reflect.TypeToken;

/** DAO for table "FEED_TYPE_BEAN". */
public class FeedTypeBeanDao extends AbstractDao<FeedTypeBean, Long> {

    public static final String TABLENAME = "FEED_TYPE_BEAN";

    /** Properties of entity FeedTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as String because the column holds the JSON text, not the list itself.
         */
        public final static Property Cache = new Property(2, String.class, "cache", false, "CACHE");
    }

    /**
     * The anonymous TypeToken subclass keeps the full List<DynamicDetailBean> type, which erasure
     * would otherwise lose, so Gson can rebuild the list with the right element type.
     */
    private final GsonPropertyConverter<List<DynamicDetailBean>> cacheConverter = new GsonPropertyConverter<>(new TypeToken<List<DynamicDetailBean>>() {}.getType());

    public FeedTypeBeanDao(DaoConfig config) {
        super(config);
    }

    public FeedTypeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are created in ordinal order, id at 0, name at 1 and cache at 2, and that order
        // is what the cursor indices below rely on.
        db.execSQL("CREATE TABLE " + constraint + "\"FEED_TYPE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CACHE\" TEXT );"); // 2: cache
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FEED_TYPE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FeedTypeBean entity) {
        // Clearing first means a null name or cache is written as NULL instead of keeping a value
        // bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        List<DynamicDetailBean> cache = entity.getCache();
        if (cache != null) {
            // The list is serialised to a JSON string and bound at parameter 3, which is the CACHE
            // column at ordinal 2.
            stmt.bindString(3, cacheConverter.convertToDatabaseValue(cache));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeedTypeBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        List<DynamicDetailBean> cache = entity.getCache();
        if (cache != null) {
            // This overload does the same as the DatabaseStatement version, and any column change
            // has to be made in both.
            stmt.bindString(3, cacheConverter.convertToDatabaseValue(cache));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FeedTypeBean readEntity(Cursor cursor, int offset) {
        // The entity is built empty and filled by the three-argument readEntity, so the column
        // reads exist in one place only.
        FeedTypeBean entity = new FeedTypeBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FeedTypeBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The converter runs only on a non-NULL column, so a NULL CACHE becomes a null list and
        // nothing is parsed.
        entity.setCache(cursor.isNull(offset + 2) ? null : cacheConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FeedTypeBean entity, long rowId) {
        // The rowid SQLite assigned becomes the id, so a later update of this same instance
        // targets the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FeedTypeBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FeedTypeBean entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
