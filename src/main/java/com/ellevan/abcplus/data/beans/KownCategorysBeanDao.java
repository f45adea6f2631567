/*
 * Maps KownCategorysBean entities to the KOWN_CATEGORYS_BEAN table for greenDAO's AbstractDao,
 * with an _id key and a NAME text column. Ordinal n of each Property is cursor offset n and bind
 * index n+1. The CREATE statement, both bindValues overloads and readEntity must keep that order.
 * updateKeyAfterInsert copies the assigned row id into the entity.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;

/** DAO for table "KOWN_CATEGORYS_BEAN". */
public class KownCategorysBeanDao extends AbstractDao<KownCategorysBean, Long> {

    public static final String TABLENAME = "KOWN_CATEGORYS_BEAN";

    /** Properties of entity KownCategorysBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Id is the key at ordinal 0 and Name sits at ordinal 1; these ordinals fix the read
         * offsets and bind indexes below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    }

    public KownCategorysBeanDao(DaoConfig config) {
        super(config);
    }

    public KownCategorysBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must stay _id then NAME to match Properties and the cursor offsets in
        // readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"KOWN_CATEGORYS_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT );"); // 1: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KOWN_CATEGORYS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KownCategorysBean entity) {
        // Clearing first makes any null field below go in as NULL instead of a value left from the
        // previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // A null name is left unbound, so the NAME column becomes NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload for the platform statement type; the two must
     * be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, KownCategorysBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public KownCategorysBean readEntity(Cursor cursor, int offset) {
        // Delegates to the three-argument overload so both columns are read in one place.
        KownCategorysBean entity = new KownCategorysBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, KownCategorysBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL NAME column gives a null name, not an empty string.
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(KownCategorysBean entity, long rowId) {
        // The row id SQLite assigned becomes the entity's id; for example, row 5 leaves id equal
        // to 5.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(KownCategorysBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KownCategorysBean entity) {
        // Dereferences entity, so it must not be called with null, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class write the key back into entities after insert.
        return true;
    }
    
}
