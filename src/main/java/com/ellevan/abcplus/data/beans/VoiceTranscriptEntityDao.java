/*
 * Maps VoiceTranscriptEntity objects to rows of one SQLite table through greenDAO's AbstractDao.
 * Properties fixes each field's ordinal and column name, and createTable declares the columns in
 * that same order. bindValues writes an entity into a prepared statement at position ordinal+1,
 * while readEntity reads cursor columns at offset+ordinal. All four must agree, or values land in
 * the wrong columns. After an insert, updateKeyAfterInsert stores the new row id in the entity so
 * that later updates and deletes can find the row by its _id key.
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
 * DAO for table "VOICE_TRANSCRIPT_ENTITY".
*/
public class VoiceTranscriptEntityDao extends AbstractDao<VoiceTranscriptEntity, Long> {

    /**
     * Must match the table name hard-coded in the SQL strings of createTable and dropTable.
     */
    public static final String TABLENAME = "VOICE_TRANSCRIPT_ENTITY";

    /**
     * Properties of entity VoiceTranscriptEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored as "_id". The boxed Long is null until the row is
         * inserted, which is how hasKey tells new entities from stored ones.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TranscriptUid = new Property(1, String.class, "transcriptUid", false, "TRANSCRIPT_UID");
        public final static Property SessionStartTime = new Property(2, long.class, "sessionStartTime", false, "SESSION_START_TIME");
        public final static Property SessionFolderName = new Property(3, String.class, "sessionFolderName", false, "SESSION_FOLDER_NAME");
        public final static Property SourceVideoPath = new Property(4, String.class, "sourceVideoPath", false, "SOURCE_VIDEO_PATH");
        public final static Property TranscriptTime = new Property(5, long.class, "transcriptTime", false, "TRANSCRIPT_TIME");
        public final static Property RelativeTimeMs = new Property(6, long.class, "relativeTimeMs", false, "RELATIVE_TIME_MS");
        public final static Property RawText = new Property(7, String.class, "rawText", false, "RAW_TEXT");
        public final static Property NormalizedText = new Property(8, String.class, "normalizedText", false, "NORMALIZED_TEXT");
        /**
         * Declared boolean but stored in an INTEGER column as 1 or 0; bindValues and readEntity do
         * the conversion.
         */
        public final static Property FinalResult = new Property(9, boolean.class, "finalResult", false, "FINAL_RESULT");
        public final static Property CreatedAt = new Property(10, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(11, long.class, "updatedAt", false, "UPDATED_AT");
    }


    public VoiceTranscriptEntityDao(DaoConfig config) {
        super(config);
    }
    
    public VoiceTranscriptEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, the statement becomes CREATE TABLE IF NOT EXISTS and repeated
        // calls do nothing. When it is false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the Property ordinals. AUTOINCREMENT keeps SQLite from reusing the
        // id of a deleted row. UNIQUE on TRANSCRIPT_UID makes a second insert with the same
        // non-null uid fail, while SQLite still allows several NULL uids. The columns backed by
        // primitive fields are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VOICE_TRANSCRIPT_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TRANSCRIPT_UID\" TEXT UNIQUE ," + // 1: transcriptUid
                "\"SESSION_START_TIME\" INTEGER NOT NULL ," + // 2: sessionStartTime
                "\"SESSION_FOLDER_NAME\" TEXT," + // 3: sessionFolderName
                "\"SOURCE_VIDEO_PATH\" TEXT," + // 4: sourceVideoPath
                "\"TRANSCRIPT_TIME\" INTEGER NOT NULL ," + // 5: transcriptTime
                "\"RELATIVE_TIME_MS\" INTEGER NOT NULL ," + // 6: relativeTimeMs
                "\"RAW_TEXT\" TEXT," + // 7: rawText
                "\"NORMALIZED_TEXT\" TEXT," + // 8: normalizedText
                "\"FINAL_RESULT\" INTEGER NOT NULL ," + // 9: finalResult
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 10: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 11: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VOICE_TRANSCRIPT_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, VoiceTranscriptEntity entity) {
        // Resets every parameter to NULL first, so a statement reused after a previous entity
        // cannot carry old values into positions that are skipped below. This is how a null string
        // field becomes SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Left NULL for a new entity, so SQLite assigns the next row id on insert;
            // updateKeyAfterInsert then copies that id back.
            stmt.bindLong(1, id);
        }
 
        String transcriptUid = entity.getTranscriptUid();
        if (transcriptUid != null) {
            stmt.bindString(2, transcriptUid);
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
        stmt.bindLong(6, entity.getTranscriptTime());
        stmt.bindLong(7, entity.getRelativeTimeMs());
 
        String rawText = entity.getRawText();
        if (rawText != null) {
            stmt.bindString(8, rawText);
        }
 
        String normalizedText = entity.getNormalizedText();
        if (normalizedText != null) {
            stmt.bindString(9, normalizedText);
        }
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        stmt.bindLong(10, entity.getFinalResult() ? 1L: 0L);
        stmt.bindLong(11, entity.getCreatedAt());
        stmt.bindLong(12, entity.getUpdatedAt());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, VoiceTranscriptEntity entity) {
        // Same binding for the platform SQLiteStatement. Positions and null handling must stay
        // identical to the DatabaseStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String transcriptUid = entity.getTranscriptUid();
        if (transcriptUid != null) {
            stmt.bindString(2, transcriptUid);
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
        stmt.bindLong(6, entity.getTranscriptTime());
        stmt.bindLong(7, entity.getRelativeTimeMs());
 
        String rawText = entity.getRawText();
        if (rawText != null) {
            stmt.bindString(8, rawText);
        }
 
        String normalizedText = entity.getNormalizedText();
        if (normalizedText != null) {
            stmt.bindString(9, normalizedText);
        }
        stmt.bindLong(10, entity.getFinalResult() ? 1L: 0L);
        stmt.bindLong(11, entity.getCreatedAt());
        stmt.bindLong(12, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, which is _id when offset is 0; a NULL there yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoiceTranscriptEntity readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the same code can read
        // the entity out of a wider row. With offset 0, RAW_TEXT is column 7 and UPDATED_AT is
        // column 11. String columns are checked with isNull; primitive columns are NOT NULL in the
        // schema and are read directly.
        VoiceTranscriptEntity entity = new VoiceTranscriptEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // transcriptUid
            cursor.getLong(offset + 2), // sessionStartTime
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sessionFolderName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sourceVideoPath
            cursor.getLong(offset + 5), // transcriptTime
            cursor.getLong(offset + 6), // relativeTimeMs
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // rawText
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // normalizedText
            cursor.getShort(offset + 9) != 0, // finalResult
            cursor.getLong(offset + 10), // createdAt
            cursor.getLong(offset + 11) // updatedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoiceTranscriptEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same column layout as the constructor
        // path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTranscriptUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSessionStartTime(cursor.getLong(offset + 2));
        entity.setSessionFolderName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSourceVideoPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTranscriptTime(cursor.getLong(offset + 5));
        entity.setRelativeTimeMs(cursor.getLong(offset + 6));
        entity.setRawText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNormalizedText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any nonzero value counts as true, matching the 1 or 0 written by bindValues.
        entity.setFinalResult(cursor.getShort(offset + 9) != 0);
        entity.setCreatedAt(cursor.getLong(offset + 10));
        entity.setUpdatedAt(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(VoiceTranscriptEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column, the SQLite row id equals _id, so the entity now
        // carries the key that later calls use.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VoiceTranscriptEntity entity) {
        // A null entity yields null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(VoiceTranscriptEntity entity) {
        // Unlike getKey, this dereferences entity, so it requires a non-null argument.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // True because the entity has setters, which the in-place readEntity overload uses to
        // refresh existing objects.
        return true;
    }
    
}
