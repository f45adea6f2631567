/*
 * Maps MarkerPointEntity objects to rows of the MARKER_POINT_ENTITY SQLite table through
 * greenDAO's AbstractDao. Properties, the CREATE TABLE statement, both bindValues methods and both
 * readEntity methods share one column order. Property ordinal n is statement parameter n + 1 and
 * cursor column offset + n, so a column added or moved must change in all of them together.
 * greenDAO calls bindValues when writing, readEntity and readKey when loading rows, and
 * updateKeyAfterInsert to copy a new row id back into the entity. The _id column is the key, and
 * an entity with a null id gets its key from SQLite on insert.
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
 * DAO for table "MARKER_POINT_ENTITY".
*/
public class MarkerPointEntityDao extends AbstractDao<MarkerPointEntity, Long> {

    /**
     * Must match the quoted table name written out in createTable and dropTable, which do not read
     * this constant.
     */
    public static final String TABLENAME = "MARKER_POINT_ENTITY";

    /**
     * Properties of entity MarkerPointEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that readEntity adds to its offset and that
         * bindValues adds one to, and the fourth argument marks Id as the only primary key, stored
         * in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordUid = new Property(1, String.class, "recordUid", false, "RECORD_UID");
        public final static Property SessionId = new Property(2, String.class, "sessionId", false, "SESSION_ID");
        /**
         * Properties typed with a primitive class such as long.class match NOT NULL columns, while
         * Long and String properties match columns that may hold NULL.
         */
        public final static Property SessionStartTime = new Property(3, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static Property DeviceMac = new Property(4, String.class, "deviceMac", false, "DEVICE_MAC");
        public final static Property DeviceName = new Property(5, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property MarkerTime = new Property(6, long.class, "markerTime", false, "MARKER_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property AddDuration = new Property(8, int.class, "addDuration", false, "ADD_DURATION");
        public final static Property Count = new Property(9, int.class, "count", false, "COUNT");
        public final static Property Score = new Property(10, int.class, "score", false, "SCORE");
        /**
         * Trans and MarkerOnly are Java booleans kept in INTEGER columns as 1 for true and 0 for
         * false.
         */
        public final static Property Trans = new Property(11, boolean.class, "trans", false, "TRANS");
        public final static Property TotalBall = new Property(12, int.class, "totalBall", false, "TOTAL_BALL");
        public final static Property OkBall = new Property(13, int.class, "okBall", false, "OK_BALL");
        public final static Property SubtitlesJson = new Property(14, String.class, "subtitlesJson", false, "SUBTITLES_JSON");
        public final static Property SourceDeviceId = new Property(15, String.class, "sourceDeviceId", false, "SOURCE_DEVICE_ID");
        public final static Property RemoteRecordId = new Property(16, String.class, "remoteRecordId", false, "REMOTE_RECORD_ID");
        public final static Property MergeGroupId = new Property(17, String.class, "mergeGroupId", false, "MERGE_GROUP_ID");
        public final static Property CreatedAt = new Property(18, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(19, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property MarkerOnly = new Property(20, boolean.class, "markerOnly", false, "MARKER_ONLY");
        public final static Property ClipStartMs = new Property(21, long.class, "clipStartMs", false, "CLIP_START_MS");
        public final static Property ClipEndMs = new Property(22, long.class, "clipEndMs", false, "CLIP_END_MS");
        public final static Property ScoreDelta = new Property(23, int.class, "scoreDelta", false, "SCORE_DELTA");
        public final static Property RosterGroup = new Property(24, int.class, "rosterGroup", false, "ROSTER_GROUP");
    }

    public MarkerPointEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession to AbstractDao along with the config, unlike the config-only
     * constructor above.
     */
    public MarkerPointEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table is harmless; with false SQLite reports an error if the table is
        // already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows, and RECORD_UID UNIQUE
        // rejects a second row with the same non-null value, though SQLite lets several rows hold
        // NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"MARKER_POINT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_UID\" TEXT UNIQUE ," + // 1: recordUid
                "\"SESSION_ID\" TEXT," + // 2: sessionId
                "\"SESSION_START_TIME\" INTEGER NOT NULL ," + // 3: sessionStartTime
                "\"DEVICE_MAC\" TEXT," + // 4: deviceMac
                "\"DEVICE_NAME\" TEXT," + // 5: deviceName
                "\"MARKER_TIME\" INTEGER NOT NULL ," + // 6: markerTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"ADD_DURATION\" INTEGER NOT NULL ," + // 8: addDuration
                "\"COUNT\" INTEGER NOT NULL ," + // 9: count
                "\"SCORE\" INTEGER NOT NULL ," + // 10: score
                "\"TRANS\" INTEGER NOT NULL ," + // 11: trans
                "\"TOTAL_BALL\" INTEGER NOT NULL ," + // 12: totalBall
                "\"OK_BALL\" INTEGER NOT NULL ," + // 13: okBall
                "\"SUBTITLES_JSON\" TEXT," + // 14: subtitlesJson
                "\"SOURCE_DEVICE_ID\" TEXT," + // 15: sourceDeviceId
                "\"REMOTE_RECORD_ID\" TEXT," + // 16: remoteRecordId
                "\"MERGE_GROUP_ID\" TEXT," + // 17: mergeGroupId
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 18: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL ," + // 19: updatedAt
                "\"MARKER_ONLY\" INTEGER NOT NULL ," + // 20: markerOnly
                "\"CLIP_START_MS\" INTEGER NOT NULL ," + // 21: clipStartMs
                "\"CLIP_END_MS\" INTEGER NOT NULL ," + // 22: clipEndMs
                "\"SCORE_DELTA\" INTEGER NOT NULL ," + // 23: scoreDelta
                "\"ROSTER_GROUP\" INTEGER NOT NULL );"); // 24: rosterGroup
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MARKER_POINT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, MarkerPointEntity entity) {
        // Resets every parameter to NULL first, so a field skipped below because it is null is
        // written as NULL rather than keeping a value bound for an earlier entity on the same
        // reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, which lets SQLite generate the key on insert.
            stmt.bindLong(1, id);
        }
 
        String recordUid = entity.getRecordUid();
        if (recordUid != null) {
            stmt.bindString(2, recordUid);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(3, sessionId);
        }
        stmt.bindLong(4, entity.getSessionStartTime());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(6, deviceName);
        }
        stmt.bindLong(7, entity.getMarkerTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getAddDuration());
        stmt.bindLong(10, entity.getCount());
        stmt.bindLong(11, entity.getScore());
        // Booleans are bound as 1L or 0L because the column is INTEGER.
        stmt.bindLong(12, entity.getTrans() ? 1L: 0L);
        stmt.bindLong(13, entity.getTotalBall());
        stmt.bindLong(14, entity.getOkBall());
 
        String subtitlesJson = entity.getSubtitlesJson();
        if (subtitlesJson != null) {
            stmt.bindString(15, subtitlesJson);
        }
 
        String sourceDeviceId = entity.getSourceDeviceId();
        if (sourceDeviceId != null) {
            stmt.bindString(16, sourceDeviceId);
        }
 
        String remoteRecordId = entity.getRemoteRecordId();
        if (remoteRecordId != null) {
            stmt.bindString(17, remoteRecordId);
        }
 
        String mergeGroupId = entity.getMergeGroupId();
        if (mergeGroupId != null) {
            stmt.bindString(18, mergeGroupId);
        }
        stmt.bindLong(19, entity.getCreatedAt());
        stmt.bindLong(20, entity.getUpdatedAt());
        stmt.bindLong(21, entity.getMarkerOnly() ? 1L: 0L);
        stmt.bindLong(22, entity.getClipStartMs());
        stmt.bindLong(23, entity.getClipEndMs());
        stmt.bindLong(24, entity.getScoreDelta());
        // rosterGroup has ordinal 24, so it goes to parameter 25, the last of the 25 parameters
        // that line up with the 25 table columns.
        stmt.bindLong(25, entity.getRosterGroup());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, MarkerPointEntity entity) {
        // Same binding as the DatabaseStatement version but for Android's SQLiteStatement. The two
        // must stay identical, parameter for parameter, or rows written through one path would
        // differ from the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String recordUid = entity.getRecordUid();
        if (recordUid != null) {
            stmt.bindString(2, recordUid);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(3, sessionId);
        }
        stmt.bindLong(4, entity.getSessionStartTime());
 
        String deviceMac = entity.getDeviceMac();
        if (deviceMac != null) {
            stmt.bindString(5, deviceMac);
        }
 
        String deviceName = entity.getDeviceName();
        if (deviceName != null) {
            stmt.bindString(6, deviceName);
        }
        stmt.bindLong(7, entity.getMarkerTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getAddDuration());
        stmt.bindLong(10, entity.getCount());
        stmt.bindLong(11, entity.getScore());
        stmt.bindLong(12, entity.getTrans() ? 1L: 0L);
        stmt.bindLong(13, entity.getTotalBall());
        stmt.bindLong(14, entity.getOkBall());
 
        String subtitlesJson = entity.getSubtitlesJson();
        if (subtitlesJson != null) {
            stmt.bindString(15, subtitlesJson);
        }
 
        String sourceDeviceId = entity.getSourceDeviceId();
        if (sourceDeviceId != null) {
            stmt.bindString(16, sourceDeviceId);
        }
 
        String remoteRecordId = entity.getRemoteRecordId();
        if (remoteRecordId != null) {
            stmt.bindString(17, remoteRecordId);
        }
 
        String mergeGroupId = entity.getMergeGroupId();
        if (mergeGroupId != null) {
            stmt.bindString(18, mergeGroupId);
        }
        stmt.bindLong(19, entity.getCreatedAt());
        stmt.bindLong(20, entity.getUpdatedAt());
        stmt.bindLong(21, entity.getMarkerOnly() ? 1L: 0L);
        stmt.bindLong(22, entity.getClipStartMs());
        stmt.bindLong(23, entity.getClipEndMs());
        stmt.bindLong(24, entity.getScoreDelta());
        stmt.bindLong(25, entity.getRosterGroup());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column, at the given offset, and returns null when it holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MarkerPointEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 25 consecutive columns starting at offset. With offset 3, for
        // example, id comes from column 3 and rosterGroup from column 27. Nullable columns are
        // checked with isNull first, primitive columns are read directly, and booleans come back
        // as getShort != 0, so any nonzero stored value reads as true.
        MarkerPointEntity entity = new MarkerPointEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recordUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sessionId
            cursor.getLong(offset + 3), // sessionStartTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // deviceMac
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // deviceName
            cursor.getLong(offset + 6), // markerTime
            cursor.getLong(offset + 7), // updateTime
            cursor.getInt(offset + 8), // addDuration
            cursor.getInt(offset + 9), // count
            cursor.getInt(offset + 10), // score
            cursor.getShort(offset + 11) != 0, // trans
            cursor.getInt(offset + 12), // totalBall
            cursor.getInt(offset + 13), // okBall
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // subtitlesJson
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sourceDeviceId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // remoteRecordId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mergeGroupId
            cursor.getLong(offset + 18), // createdAt
            cursor.getLong(offset + 19), // updatedAt
            cursor.getShort(offset + 20) != 0, // markerOnly
            cursor.getLong(offset + 21), // clipStartMs
            cursor.getLong(offset + 22), // clipEndMs
            cursor.getInt(offset + 23), // scoreDelta
            cursor.getInt(offset + 24) // rosterGroup
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MarkerPointEntity entity, int offset) {
        // In-place variant that overwrites every field of an existing entity, including setting
        // string fields back to null when their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSessionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSessionStartTime(cursor.getLong(offset + 3));
        entity.setDeviceMac(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDeviceName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMarkerTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setAddDuration(cursor.getInt(offset + 8));
        entity.setCount(cursor.getInt(offset + 9));
        entity.setScore(cursor.getInt(offset + 10));
        entity.setTrans(cursor.getShort(offset + 11) != 0);
        entity.setTotalBall(cursor.getInt(offset + 12));
        entity.setOkBall(cursor.getInt(offset + 13));
        entity.setSubtitlesJson(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSourceDeviceId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setRemoteRecordId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMergeGroupId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setCreatedAt(cursor.getLong(offset + 18));
        entity.setUpdatedAt(cursor.getLong(offset + 19));
        entity.setMarkerOnly(cursor.getShort(offset + 20) != 0);
        entity.setClipStartMs(cursor.getLong(offset + 21));
        entity.setClipEndMs(cursor.getLong(offset + 22));
        entity.setScoreDelta(cursor.getInt(offset + 23));
        entity.setRosterGroup(cursor.getInt(offset + 24));
     }
    
    @Override
    public final Long updateKeyAfterInsert(MarkerPointEntity entity, long rowId) {
        // The rowId returned by the insert equals _id because _id is an INTEGER PRIMARY KEY.
        // Storing it on the entity lets a later update or delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MarkerPointEntity entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MarkerPointEntity entity) {
        // A null id means the entity has no row yet; greenDAO's save inserts in that case and
        // updates otherwise.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update operations on this table.
        return true;
    }

}
