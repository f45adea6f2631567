/*
 * Stores RealAdvertListBean rows in the SQLite table "REAL_ADVERT_LIST_BEAN" through greenDAO's
 * AbstractDao. id and space_id go into INTEGER columns, and title and type into TEXT columns. The
 * nested AdvertFormat is turned into a string by advertFormatConverter and kept in ADVERT_FORMAT.
 * bindValues writes an entity into a statement, readEntity rebuilds it from a cursor, and
 * updateKeyAfterInsert copies the assigned row id back into the entity.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.ellevan.abcplus.data.beans.convert.GsonPropertyConverter;
import com.google.gson.reflect.TypeToken;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** DAO for table "REAL_ADVERT_LIST_BEAN". */
public class RealAdvertListBeanDao extends AbstractDao<RealAdvertListBean, Long> {

    public static final String TABLENAME = "REAL_ADVERT_LIST_BEAN";

    /** Properties of entity RealAdvertListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Space_id = new Property(1, Long.class, "space_id", false, "SPACE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * AdvertFormat is typed String because its column holds the converter's text. With ordinal
         * 4, it binds at parameter 5 and reads at offset + 4.
         */
        public final static Property AdvertFormat = new Property(4, String.class, "advertFormat", false, "ADVERT_FORMAT");
    }

    /**
     * The TypeToken subclass captures RealAdvertListBean.AdvertFormat as the converter's exact
     * type; this one converter instance serves both writing and reading.
     */
    private final GsonPropertyConverter<RealAdvertListBean.AdvertFormat> advertFormatConverter = new GsonPropertyConverter<>(new TypeToken<RealAdvertListBean.AdvertFormat>() {}.getType());

    public RealAdvertListBeanDao(DaoConfig config) {
        super(config);
    }

    public RealAdvertListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so running createTable on an existing table is a no-op
        // rather than an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"REAL_ADVERT_LIST_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"SPACE_ID\" INTEGER," + // 1: space_id
                "\"TITLE\" TEXT," + // 2: title
                "\"TYPE\" TEXT," + // 3: type
                "\"ADVERT_FORMAT\" TEXT );"); // 4: advertFormat
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REAL_ADVERT_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RealAdvertListBean entity) {
        // Clearing drops values from an earlier entity, so each null field below stays NULL
        // instead of carrying over.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long space_id = entity.getSpace_id();
        if (space_id != null) {
            stmt.bindLong(2, space_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        RealAdvertListBean.AdvertFormat advertFormat = entity.getAdvertFormat();
        if (advertFormat != null) {
            // Only a non-null AdvertFormat reaches the converter, whose string fills this single
            // TEXT column.
            stmt.bindString(5, advertFormatConverter.convertToDatabaseValue(advertFormat));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RealAdvertListBean entity) {
        // Mirror of the DatabaseStatement overload; both must bind the same columns at the same
        // indices.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long space_id = entity.getSpace_id();
        if (space_id != null) {
            stmt.bindLong(2, space_id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
 
        RealAdvertListBean.AdvertFormat advertFormat = entity.getAdvertFormat();
        if (advertFormat != null) {
            stmt.bindString(5, advertFormatConverter.convertToDatabaseValue(advertFormat));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RealAdvertListBean readEntity(Cursor cursor, int offset) {
        RealAdvertListBean entity = new RealAdvertListBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RealAdvertListBean entity, int offset) {
        // Columns are read at offset + ordinal in Properties order; with offset 0, for example,
        // TITLE is index 2. The isNull guards keep NULL numbers as null rather than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpace_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The converter only sees non-null text; a NULL column leaves advertFormat null.
        entity.setAdvertFormat(cursor.isNull(offset + 4) ? null : advertFormatConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RealAdvertListBean entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so later updates and deletes address
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RealAdvertListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RealAdvertListBean entity) {
        // There is no null check on the entity here, unlike getKey, so callers must pass a
        // non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
