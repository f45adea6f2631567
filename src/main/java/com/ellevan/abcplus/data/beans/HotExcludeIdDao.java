/*
 * Maps HotExcludeId entities to the HOT_EXCLUDE_ID SQLite table for greenDAO's AbstractDao, which
 * calls bindValues to write a row and readKey or readEntity to rebuild one. Each Property ordinal
 * n is both the cursor offset n and the bind index n+1. The table definition, the Properties list,
 * both bindValues methods and readEntity must therefore keep the same column order. The ids list
 * is stored as text through a Gson converter. The transient isVideo flag has no column, so it is
 * never saved or restored.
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

/** DAO for table "HOT_EXCLUDE_ID". */
public class HotExcludeIdDao extends AbstractDao<HotExcludeId, Long> {

    public static final String TABLENAME = "HOT_EXCLUDE_ID";

    /** Properties of entity HotExcludeId.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The true flag marks dya as the key; its INTEGER PRIMARY KEY column lets SQLite assign
         * the value when an entity is inserted with dya null.
         */
        public final static Property Dya = new Property(0, Long.class, "dya", true, "DYA");
        public final static Property Type = new Property(1, Long.class, "type", false, "TYPE");
        public final static Property UserId = new Property(2, Long.class, "userId", false, "USER_ID");
        /**
         * Declared as String because the column holds the list as converted text, while the entity
         * field is a List<Long>.
         */
        public final static Property Ids = new Property(3, String.class, "ids", false, "IDS");
        public final static Property Create_at = new Property(4, Long.class, "create_at", false, "CREATE_AT");
        public final static Property Update_at = new Property(5, Long.class, "update_at", false, "UPDATE_AT");
    }

    /**
     * Built once per DAO from a TypeToken so the converter knows the full List<Long> type both
     * when encoding for bindValues and when decoding in readEntity.
     */
    private final GsonPropertyConverter<List<Long>> idsConverter = new GsonPropertyConverter<>(new TypeToken<List<Long>>() {}.getType());

    public HotExcludeIdDao(DaoConfig config) {
        super(config);
    }

    public HotExcludeIdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOT_EXCLUDE_ID\" (" +
                "\"DYA\" INTEGER PRIMARY KEY," + // 0: dya
                "\"TYPE\" INTEGER," + // 1: type
                "\"USER_ID\" INTEGER," + // 2: userId
                "\"IDS\" TEXT," + // 3: ids
                "\"CREATE_AT\" INTEGER," + // 4: create_at
                "\"UPDATE_AT\" INTEGER );"); // 5: update_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOT_EXCLUDE_ID\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HotExcludeId entity) {
        // Statements are reused across entities, so clearing first makes every field that is null
        // below go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long dya = entity.getDya();
        if (dya != null) {
            stmt.bindLong(1, dya);
        }
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        // Any non-null list, including an empty one, goes through the converter; only a null list
        // leaves IDS as NULL.
        List<Long> ids = entity.getIds();
        if (ids != null) {
            stmt.bindString(4, idsConverter.convertToDatabaseValue(ids));
        }
 
        Long create_at = entity.getCreate_at();
        if (create_at != null) {
            stmt.bindLong(5, create_at);
        }
 
        Long update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindLong(6, update_at);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, HotExcludeId entity) {
        // Same binding as the DatabaseStatement overload above for the platform statement type;
        // the two must be changed together.
        stmt.clearBindings();
 
        Long dya = entity.getDya();
        if (dya != null) {
            stmt.bindLong(1, dya);
        }
 
        Long type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(3, userId);
        }
 
        List<Long> ids = entity.getIds();
        if (ids != null) {
            stmt.bindString(4, idsConverter.convertToDatabaseValue(ids));
        }
 
        Long create_at = entity.getCreate_at();
        if (create_at != null) {
            stmt.bindLong(5, create_at);
        }
 
        Long update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindLong(6, update_at);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first selected column; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HotExcludeId readEntity(Cursor cursor, int offset) {
        HotExcludeId entity = new HotExcludeId();
        // Delegates to the three-argument overload so the column mapping is written only once.
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, HotExcludeId entity, int offset) {
        entity.setDya(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // A NULL IDS column gives a null list, not an empty one, so readers must check for null.
        entity.setIds(cursor.isNull(offset + 3) ? null : idsConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setCreate_at(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdate_at(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(HotExcludeId entity, long rowId) {
        // Writes the row id SQLite assigned back into dya; for example, inserting an entity with
        // dya null that gets row 7 leaves dya equal to 7.
        entity.setDya(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(HotExcludeId entity) {
        if(entity != null) {
            return entity.getDya();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HotExcludeId entity) {
        // Unlike getKey, this dereferences entity directly, so it must not be called with null.
        return entity.getDya() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class it may write values, such as the key after insert,
        // back into entities.
        return true;
    }
    
}
