/*
 * Maps AiBattleReportEntity onto the AI_BATTLE_REPORT_ENTITY table for greenDAO. Properties fixes
 * each field's ordinal and column name. createTable declares the 14 columns in that order. The
 * bindValues pair writes a field at bind index ordinal + 1, and the readEntity pair reads it back
 * at cursor offset + ordinal. After an insert, updateKeyAfterInsert puts the new row id into the
 * entity, and getKey and hasKey read it back.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "AI_BATTLE_REPORT_ENTITY". */
public class AiBattleReportEntityDao extends AbstractDao<AiBattleReportEntity, Long> {

    public static final String TABLENAME = "AI_BATTLE_REPORT_ENTITY";

    /** Properties of entity AiBattleReportEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Only Id is flagged as the primary key; its column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The ordinal of each Property is its place in the CREATE TABLE column list, its cursor
         * offset in readEntity, and, plus one, its bind index in bindValues. Reordering any of
         * these three breaks the other two.
         */
        public final static Property ReportUid = new Property(1, String.class, "reportUid", false, "REPORT_UID");
        public final static Property SessionStartTime = new Property(2, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static Property SessionFolderName = new Property(3, String.class, "sessionFolderName", false, "SESSION_FOLDER_NAME");
        public final static Property SourceVideoPath = new Property(4, String.class, "sourceVideoPath", false, "SOURCE_VIDEO_PATH");
        public final static Property TranscriptDigest = new Property(5, String.class, "transcriptDigest", false, "TRANSCRIPT_DIGEST");
        public final static Property Provider = new Property(6, String.class, "provider", false, "PROVIDER");
        public final static Property ModelName = new Property(7, String.class, "modelName", false, "MODEL_NAME");
        public final static Property SummaryText = new Property(8, String.class, "summaryText", false, "SUMMARY_TEXT");
        public final static Property TimelineJson = new Property(9, String.class, "timelineJson", false, "TIMELINE_JSON");
        public final static Property TimelineCount = new Property(10, int.class, "timelineCount", false, "TIMELINE_COUNT");
        public final static Property Remote = new Property(11, boolean.class, "remote", false, "REMOTE");
        public final static Property CreatedAt = new Property(12, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(13, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public AiBattleReportEntityDao(DaoConfig config) {
        super(config);
    }

    public AiBattleReportEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so a new report always
        // gets an id larger than any this table has held.
        db.execSQL("CREATE TABLE " + constraint + "\"AI_BATTLE_REPORT_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REPORT_UID\" TEXT UNIQUE," + // 1: reportUid
                "\"SESSION_START_TIME\" INTEGER NOT NULL," + // 2: sessionStartTime
                "\"SESSION_FOLDER_NAME\" TEXT," + // 3: sessionFolderName
                "\"SOURCE_VIDEO_PATH\" TEXT," + // 4: sourceVideoPath
                "\"TRANSCRIPT_DIGEST\" TEXT," + // 5: transcriptDigest
                "\"PROVIDER\" TEXT," + // 6: provider
                "\"MODEL_NAME\" TEXT," + // 7: modelName
                "\"SUMMARY_TEXT\" TEXT," + // 8: summaryText
                "\"TIMELINE_JSON\" TEXT," + // 9: timelineJson
                "\"TIMELINE_COUNT\" INTEGER NOT NULL," + // 10: timelineCount
                "\"REMOTE\" INTEGER NOT NULL," + // 11: remote
                "\"CREATED_AT\" INTEGER NOT NULL," + // 12: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 13: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AI_BATTLE_REPORT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AiBattleReportEntity entity) {
        // Clearing all bindings first leaves each skipped null field as NULL; without it, a reused
        // statement would keep the previous entity's value at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, so the AUTOINCREMENT column assigns the id.
            stmt.bindLong(1, id);
        }
 
        String reportUid = entity.getReportUid();
        if (reportUid != null) {
            stmt.bindString(2, reportUid);
        }
        // Primitive fields are bound with no null check, since they cannot be null.
        stmt.bindLong(3, entity.getSessionStartTime());
 
        String sessionFolderName = entity.getSessionFolderName();
        if (sessionFolderName != null) {
            stmt.bindString(4, sessionFolderName);
        }
 
        String sourceVideoPath = entity.getSourceVideoPath();
        if (sourceVideoPath != null) {
            stmt.bindString(5, sourceVideoPath);
        }
 
        String transcriptDigest = entity.getTranscriptDigest();
        if (transcriptDigest != null) {
            stmt.bindString(6, transcriptDigest);
        }
 
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(7, provider);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(8, modelName);
        }
 
        String summaryText = entity.getSummaryText();
        if (summaryText != null) {
            stmt.bindString(9, summaryText);
        }
 
        String timelineJson = entity.getTimelineJson();
        if (timelineJson != null) {
            stmt.bindString(10, timelineJson);
        }
        stmt.bindLong(11, entity.getTimelineCount());
        // The boolean goes in as 1 or 0, because the column is an INTEGER.
        stmt.bindLong(12, entity.getRemote() ? 1L : 0L);
        stmt.bindLong(13, entity.getCreatedAt());
        stmt.bindLong(14, entity.getUpdatedAt());
    }

    /**
     * Does the same binding as the DatabaseStatement variant, but on Android's SQLiteStatement
     * directly; greenDAO calls one or the other depending on the database it wraps, so any change
     * to the columns has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AiBattleReportEntity entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String reportUid = entity.getReportUid();
        if (reportUid != null) {
            stmt.bindString(2, reportUid);
        }
        stmt.bindLong(3, entity.getSessionStartTime());
 
        String sessionFolderName = entity.getSessionFolderName();
        if (sessionFolderName != null) {
            stmt.bindString(4, sessionFolderName);
        }
 
        String sourceVideoPath = entity.getSourceVideoPath();
        if (sourceVideoPath != null) {
            stmt.bindString(5, sourceVideoPath);
        }
 
        String transcriptDigest = entity.getTranscriptDigest();
        if (transcriptDigest != null) {
            stmt.bindString(6, transcriptDigest);
        }
 
        String provider = entity.getProvider();
        if (provider != null) {
            stmt.bindString(7, provider);
        }
 
        String modelName = entity.getModelName();
        if (modelName != null) {
            stmt.bindString(8, modelName);
        }
 
        String summaryText = entity.getSummaryText();
        if (summaryText != null) {
            stmt.bindString(9, summaryText);
        }
 
        String timelineJson = entity.getTimelineJson();
        if (timelineJson != null) {
            stmt.bindString(10, timelineJson);
        }
        stmt.bindLong(11, entity.getTimelineCount());
        stmt.bindLong(12, entity.getRemote() ? 1L : 0L);
        stmt.bindLong(13, entity.getCreatedAt());
        stmt.bindLong(14, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AiBattleReportEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getString and getLong do not
        // give Java null for a NULL value. NOT NULL columns are read directly.
        AiBattleReportEntity entity = new AiBattleReportEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getLong(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getShort(offset + 11) != 0,
            cursor.getLong(offset + 12),
            cursor.getLong(offset + 13)
        );
        return entity;
    }
     
    /**
     * Refills an existing entity from the row instead of building a new one, with the same offsets
     * and null handling as the constructor-based readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, AiBattleReportEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReportUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSessionStartTime(cursor.getLong(offset + 2));
        entity.setSessionFolderName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSourceVideoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTranscriptDigest(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProvider(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setModelName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummaryText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimelineJson(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTimelineCount(cursor.getInt(offset + 10));
        entity.setRemote(cursor.getShort(offset + 11) != 0);
        entity.setCreatedAt(cursor.getLong(offset + 12));
        entity.setUpdatedAt(cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AiBattleReportEntity entity, long rowId) {
        entity.setId(rowId);
        // The returned id is the same value just set on the entity, so the caller and the entity
        // agree on the key.
        return rowId;
    }
    
    @Override
    public Long getKey(AiBattleReportEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AiBattleReportEntity entity) {
        // Reports whether the entity already has a row id, meaning it has been inserted or given
        // an id by hand.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, which lets greenDAO refresh an existing entity in place through the
        // three-argument readEntity.
        return true;
    }
    
}
