/*
 * Maps QuickClipSessionEntity objects to the QUICK_CLIP_SESSION_ENTITY table and back through
 * greenDAO's AbstractDao, keyed by a Long row id. createTable and dropTable define and remove the
 * 15-column schema. The bindValues overloads copy entity fields into numbered statement
 * parameters, and readKey and readEntity rebuild keys and entities from cursor columns. After an
 * insert, updateKeyAfterInsert writes the new row id back into the entity, which is what later
 * makes hasKey true. Column order is shared by the Properties ordinals, the CREATE TABLE list, the
 * bind indices (ordinal plus one) and the cursor offsets.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "QUICK_CLIP_SESSION_ENTITY". */
public class QuickClipSessionEntityDao extends AbstractDao<QuickClipSessionEntity, Long> {

    /**
     * Must match the quoted name in createTable and dropTable, which spell it out rather than use
     * this constant.
     */
    public static final String TABLENAME = "QUICK_CLIP_SESSION_ENTITY";

    /** Properties of entity QuickClipSessionEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinals run 0 to 14 with no gaps and give each column's cursor offset. TimeBase,
         * ordinal 9, is read at offset+9 and bound at parameter 10. Id alone is marked as primary
         * key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SessionId = new Property(1, String.class, "sessionId", false, "SESSION_ID");
        public final static Property SourceKey = new Property(2, String.class, "sourceKey", false, "SOURCE_KEY");
        public final static Property DraftStatus = new Property(3, String.class, "draftStatus", false, "DRAFT_STATUS");
        public final static Property DraftStateJson = new Property(4, String.class, "draftStateJson", false, "DRAFT_STATE_JSON");
        public final static Property SourceVideoPath = new Property(5, String.class, "sourceVideoPath", false, "SOURCE_VIDEO_PATH");
        public final static Property SourceVideoName = new Property(6, String.class, "sourceVideoName", false, "SOURCE_VIDEO_NAME");
        /**
         * A long property, matching a NOT NULL column. Text properties around it map to nullable
         * TEXT columns.
         */
        public final static Property SourceVideoDurationMs = new Property(7, long.class, "sourceVideoDurationMs", false, "SOURCE_VIDEO_DURATION_MS");
        public final static Property OutputFolderName = new Property(8, String.class, "outputFolderName", false, "OUTPUT_FOLDER_NAME");
        public final static Property TimeBase = new Property(9, String.class, "timeBase", false, "TIME_BASE");
        /**
         * These three int properties map to NOT NULL INTEGER columns, so they always have a value
         * in the database.
         */
        public final static Property BeforeSeconds = new Property(10, int.class, "beforeSeconds", false, "BEFORE_SECONDS");
        public final static Property AfterSeconds = new Property(11, int.class, "afterSeconds", false, "AFTER_SECONDS");
        public final static Property MarkerCount = new Property(12, int.class, "markerCount", false, "MARKER_COUNT");
        public final static Property CreatedAt = new Property(13, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(14, long.class, "updatedAt", false, "UPDATED_AT");
    }


    /**
     * Builds the DAO from its configuration alone, without a DaoSession.
     */
    public QuickClipSessionEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also passes the DaoSession to AbstractDao.
     */
    public QuickClipSessionEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call harmless. Without it, creating an existing table
        // raises an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id autoincrements when no id is bound. SESSION_ID is UNIQUE, so inserting a second row
        // with the same non-null session id fails, while multiple NULLs are allowed by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"QUICK_CLIP_SESSION_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_ID\" TEXT UNIQUE ," + // 1: sessionId
                "\"SOURCE_KEY\" TEXT," + // 2: sourceKey
                "\"DRAFT_STATUS\" TEXT," + // 3: draftStatus
                "\"DRAFT_STATE_JSON\" TEXT," + // 4: draftStateJson
                "\"SOURCE_VIDEO_PATH\" TEXT," + // 5: sourceVideoPath
                "\"SOURCE_VIDEO_NAME\" TEXT," + // 6: sourceVideoName
                "\"SOURCE_VIDEO_DURATION_MS\" INTEGER NOT NULL ," + // 7: sourceVideoDurationMs
                "\"OUTPUT_FOLDER_NAME\" TEXT," + // 8: outputFolderName
                "\"TIME_BASE\" TEXT," + // 9: timeBase
                "\"BEFORE_SECONDS\" INTEGER NOT NULL ," + // 10: beforeSeconds
                "\"AFTER_SECONDS\" INTEGER NOT NULL ," + // 11: afterSeconds
                "\"MARKER_COUNT\" INTEGER NOT NULL ," + // 12: markerCount
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 13: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 14: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUICK_CLIP_SESSION_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, QuickClipSessionEntity entity) {
        // Clears values left from the previous entity bound to this reused statement. Otherwise a
        // null field would inherit the earlier value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, which lets SQLite choose the _id during insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        // A null sessionId stays NULL, which the UNIQUE constraint tolerates for any number of
        // rows.
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String sourceKey = entity.getSourceKey();
        if (sourceKey != null) {
            stmt.bindString(3, sourceKey);
        }
 
        // The same skip-if-null rule applies to each nullable text field, and each binds at its
        // ordinal plus one: draftStatus has ordinal 3 and binds at 4.
        String draftStatus = entity.getDraftStatus();
        if (draftStatus != null) {
            stmt.bindString(4, draftStatus);
        }
 
        String draftStateJson = entity.getDraftStateJson();
        if (draftStateJson != null) {
            stmt.bindString(5, draftStateJson);
        }
 
        String sourceVideoPath = entity.getSourceVideoPath();
        if (sourceVideoPath != null) {
            stmt.bindString(6, sourceVideoPath);
        }
 
        String sourceVideoName = entity.getSourceVideoName();
        if (sourceVideoName != null) {
            stmt.bindString(7, sourceVideoName);
        }
        // A primitive sits between nullable strings here, so it is bound without a null check at
        // parameter 8 (ordinal 7).
        stmt.bindLong(8, entity.getSourceVideoDurationMs());
 
        String outputFolderName = entity.getOutputFolderName();
        if (outputFolderName != null) {
            stmt.bindString(9, outputFolderName);
        }
 
        String timeBase = entity.getTimeBase();
        if (timeBase != null) {
            // timeBase has ordinal 9 and binds at 10. Parameters 11 to 15 that follow are always
            // bound because their fields are primitives.
            stmt.bindString(10, timeBase);
        }
        // The ints beforeSeconds, afterSeconds and markerCount are widened to long for bindLong,
        // and readEntity reads them back with getInt.
        stmt.bindLong(11, entity.getBeforeSeconds());
        stmt.bindLong(12, entity.getAfterSeconds());
        stmt.bindLong(13, entity.getMarkerCount());
        stmt.bindLong(14, entity.getCreatedAt());
        stmt.bindLong(15, entity.getUpdatedAt());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, QuickClipSessionEntity entity) {
        // The platform SQLiteStatement overload mirrors the DatabaseStatement one exactly. Any
        // change to an index or a null check must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(2, sessionId);
        }
 
        String sourceKey = entity.getSourceKey();
        if (sourceKey != null) {
            stmt.bindString(3, sourceKey);
        }
 
        String draftStatus = entity.getDraftStatus();
        if (draftStatus != null) {
            stmt.bindString(4, draftStatus);
        }
 
        String draftStateJson = entity.getDraftStateJson();
        if (draftStateJson != null) {
            stmt.bindString(5, draftStateJson);
        }
 
        String sourceVideoPath = entity.getSourceVideoPath();
        if (sourceVideoPath != null) {
            stmt.bindString(6, sourceVideoPath);
        }
 
        String sourceVideoName = entity.getSourceVideoName();
        if (sourceVideoName != null) {
            stmt.bindString(7, sourceVideoName);
        }
        stmt.bindLong(8, entity.getSourceVideoDurationMs());
 
        String outputFolderName = entity.getOutputFolderName();
        if (outputFolderName != null) {
            stmt.bindString(9, outputFolderName);
        }
 
        String timeBase = entity.getTimeBase();
        if (timeBase != null) {
            stmt.bindString(10, timeBase);
        }
        stmt.bindLong(11, entity.getBeforeSeconds());
        stmt.bindLong(12, entity.getAfterSeconds());
        stmt.bindLong(13, entity.getMarkerCount());
        stmt.bindLong(14, entity.getCreatedAt());
        stmt.bindLong(15, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Looks only at the key column and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuickClipSessionEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. With offset 5, sessionId is
        // read from column 6 and updatedAt from column 19. Text columns go through isNull so NULL
        // becomes null, while primitive columns are read directly.
        QuickClipSessionEntity entity = new QuickClipSessionEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sessionId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sourceKey
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // draftStatus
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // draftStateJson
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sourceVideoPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceVideoName
            cursor.getLong(offset + 7), // sourceVideoDurationMs
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // outputFolderName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timeBase
            cursor.getInt(offset + 10), // beforeSeconds
            cursor.getInt(offset + 11), // afterSeconds
            cursor.getInt(offset + 12), // markerCount
            cursor.getLong(offset + 13), // createdAt
            cursor.getLong(offset + 14) // updatedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuickClipSessionEntity entity, int offset) {
        // Refreshes an existing instance in place, setting all fifteen fields, id included, from
        // the same offsets the constructor form uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSessionId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSourceKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDraftStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDraftStateJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSourceVideoPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSourceVideoName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSourceVideoDurationMs(cursor.getLong(offset + 7));
        entity.setOutputFolderName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimeBase(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setBeforeSeconds(cursor.getInt(offset + 10));
        entity.setAfterSeconds(cursor.getInt(offset + 11));
        entity.setMarkerCount(cursor.getInt(offset + 12));
        entity.setCreatedAt(cursor.getLong(offset + 13));
        entity.setUpdatedAt(cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(QuickClipSessionEntity entity, long rowId) {
        // rowId is the id SQLite assigned during the insert. Storing it makes hasKey true and lets
        // later updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuickClipSessionEntity entity) {
        // Returns null both for a null entity and for one whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuickClipSessionEntity entity) {
        // Dereferences entity, so the argument must be non-null. It is false until an id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // true allows AbstractDao's update operations on session entities.
        return true;
    }
    
}
