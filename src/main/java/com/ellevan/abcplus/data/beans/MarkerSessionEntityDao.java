/*
 * Maps MarkerSessionEntity objects to rows of the MARKER_SESSION_ENTITY SQLite table for
 * greenDAO's AbstractDao, which calls the methods below to insert, load and update rows. Each
 * Properties ordinal is also the cursor offset used by readEntity and, plus one, the statement
 * index used by both bindValues overloads. That means the property list, the CREATE TABLE column
 * order, the bind indexes and the cursor offsets must always change together. createTable must run
 * before any read or write. An entity with a null id lets SQLite assign the row id on insert, and
 * updateKeyAfterInsert copies that id back into the entity.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MARKER_SESSION_ENTITY".
*/
public class MarkerSessionEntityDao extends AbstractDao<MarkerSessionEntity, Long> {

    public static final String TABLENAME = "MARKER_SESSION_ENTITY";

    /**
     * Properties of entity MarkerSessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key on the _id column; the true flag marks it as the key, and
         * its Long type lets an unsaved entity carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * SESSION_ID is UNIQUE in the table, so inserting a second row with the same non-null
         * sessionId fails with a constraint error, while SQLite lets several rows hold NULL there.
         */
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        /**
         * Primitive long and int properties match NOT NULL columns and are bound and read without
         * null checks; String properties match nullable TEXT columns.
         */
        public final static Property SessionStartTime = new Property(2, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static Property SessionEndTime = new Property(3, long.class, "sessionEndTime", false, "SESSION_END_TIME");
        public final static Property SourceType = new Property(4, String.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property SourceDeviceId = new Property(5, String.class, "sourceDeviceId", false, "SOURCE_DEVICE_ID");
        public final static Property SourceDeviceName = new Property(6, String.class, "sourceDeviceName", false, "SOURCE_DEVICE_NAME");
        public final static Property RemoteSessionId = new Property(7, String.class, "remoteSessionId", false, "REMOTE_SESSION_ID");
        public final static Property MergeGroupId = new Property(8, String.class, "mergeGroupId", false, "MERGE_GROUP_ID");
        public final static Property DeviceCount = new Property(9, int.class, "deviceCount", false, "DEVICE_COUNT");
        public final static Property MarkerCount = new Property(10, int.class, "markerCount", false, "MARKER_COUNT");
        public final static Property CreatedAt = new Property(11, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(12, long.class, "updatedAt", false, "UPDATED_AT");
    }


    public MarkerSessionEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to AbstractDao along with the table configuration.
     */
    public MarkerSessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is an INTEGER PRIMARY KEY, so it is SQLite's row id; AUTOINCREMENT stops the id of a
        // deleted row from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"MARKER_SESSION_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" TEXT UNIQUE ," + // 1: sessionId
                "\"SESSION_START_TIME\" INTEGER NOT NULL ," + // 2: sessionStartTime
                "\"SESSION_END_TIME\" INTEGER NOT NULL ," + // 3: sessionEndTime
                "\"SOURCE_TYPE\" TEXT," + // 4: sourceType
                "\"SOURCE_DEVICE_ID\" TEXT," + // 5: sourceDeviceId
                "\"SOURCE_DEVICE_NAME\" TEXT," + // 6: sourceDeviceName
                "\"REMOTE_SESSION_ID\" TEXT," + // 7: remoteSessionId
                "\"MERGE_GROUP_ID\" TEXT," + // 8: mergeGroupId
                "\"DEVICE_COUNT\" INTEGER NOT NULL ," + // 9: deviceCount
                "\"MARKER_COUNT\" INTEGER NOT NULL ," + // 10: markerCount
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 11: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 12: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes every stored session row; ifExists avoids an error when the table is already
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARKER_SESSION_ENTITY\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database wrapper and must stay in
     * step with the SQLiteStatement overload below.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, MarkerSessionEntity entity) {
        // Clearing first means a null field is left unbound, which SQLite binds as NULL, instead
        // of keeping a value bound for an earlier entity if the statement is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL on insert, so SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
        // SQLite parameter indexes start at 1, so each index is the ordinal plus one:
        // sessionStartTime has ordinal 2 and binds at 3.
        stmt.bindLong(3, entity.getSessionStartTime());
        stmt.bindLong(4, entity.getSessionEndTime());
 
        String sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindString(5, sourceType);
        }
 
        String sourceDeviceId = entity.getSourceDeviceId();
        if (sourceDeviceId != null) {
            stmt.bindString(6, sourceDeviceId);
        }
 
        String sourceDeviceName = entity.getSourceDeviceName();
        if (sourceDeviceName != null) {
            stmt.bindString(7, sourceDeviceName);
        }
 
        String remoteSessionId = entity.getRemoteSessionId();
        if (remoteSessionId != null) {
            stmt.bindString(8, remoteSessionId);
        }
 
        String mergeGroupId = entity.getMergeGroupId();
        if (mergeGroupId != null) {
            stmt.bindString(9, mergeGroupId);
        }
        stmt.bindLong(10, entity.getDeviceCount());
        stmt.bindLong(11, entity.getMarkerCount());
        stmt.bindLong(12, entity.getCreatedAt());
        stmt.bindLong(13, entity.getUpdatedAt());
    }

    /**
     * Same column-to-index mapping as the DatabaseStatement overload, applied to a plain Android
     * SQLiteStatement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, MarkerSessionEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
        stmt.bindLong(3, entity.getSessionStartTime());
        stmt.bindLong(4, entity.getSessionEndTime());
 
        String sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindString(5, sourceType);
        }
 
        String sourceDeviceId = entity.getSourceDeviceId();
        if (sourceDeviceId != null) {
            stmt.bindString(6, sourceDeviceId);
        }
 
        String sourceDeviceName = entity.getSourceDeviceName();
        if (sourceDeviceName != null) {
            stmt.bindString(7, sourceDeviceName);
        }
 
        String remoteSessionId = entity.getRemoteSessionId();
        if (remoteSessionId != null) {
            stmt.bindString(8, remoteSessionId);
        }
 
        String mergeGroupId = entity.getMergeGroupId();
        if (mergeGroupId != null) {
            stmt.bindString(9, mergeGroupId);
        }
        stmt.bindLong(10, entity.getDeviceCount());
        stmt.bindLong(11, entity.getMarkerCount());
        stmt.bindLong(12, entity.getCreatedAt());
        stmt.bindLong(13, entity.getUpdatedAt());
    }

    /**
     * Reads only the primary key from the first column of this entity's block at offset, giving
     * null when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MarkerSessionEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: with offset 0,
        // deviceCount comes from column 9, and with offset 13 it comes from column 22. Nullable
        // columns go through isNull so NULL becomes null; primitive columns skip the check because
        // the table declares them NOT NULL.
        MarkerSessionEntity entity = new MarkerSessionEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionId
            cursor.getLong(offset + 2), // sessionStartTime
            cursor.getLong(offset + 3), // sessionEndTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sourceType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sourceDeviceId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceDeviceName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remoteSessionId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mergeGroupId
            cursor.getInt(offset + 9), // deviceCount
            cursor.getInt(offset + 10), // markerCount
            cursor.getLong(offset + 11), // createdAt
            cursor.getLong(offset + 12) // updatedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MarkerSessionEntity entity, int offset) {
        // Overwrites every field of an existing object in place, using the same offsets as the
        // constructing readEntity, so callers holding that object see the refreshed values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSessionStartTime(cursor.getLong(offset + 2));
        entity.setSessionEndTime(cursor.getLong(offset + 3));
        entity.setSourceType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceDeviceId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceDeviceName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoteSessionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMergeGroupId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDeviceCount(cursor.getInt(offset + 9));
        entity.setMarkerCount(cursor.getInt(offset + 10));
        entity.setCreatedAt(cursor.getLong(offset + 11));
        entity.setUpdatedAt(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(MarkerSessionEntity entity, long rowId) {
        // The row id is the _id value here, so storing it lets later updates and deletes of the
        // same object address its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MarkerSessionEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MarkerSessionEntity entity) {
        // Unlike getKey, this calls a method on entity, so entity must be non-null; false means no
        // id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returns true because every property has a setter, and the in-place readEntity above
        // depends on those setters.
        return true;
    }
    
}
