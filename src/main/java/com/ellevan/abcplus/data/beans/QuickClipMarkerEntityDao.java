/*
 * Maps QuickClipMarkerEntity objects to rows of the QUICK_CLIP_MARKER_ENTITY table and back, by
 * extending greenDAO's AbstractDao with a Long key. createTable and dropTable manage the schema.
 * Before an insert or update, the two bindValues methods copy an entity's fields into statement
 * parameters. The readKey and readEntity methods turn cursor columns back into a key or an entity.
 * One column order ties together the Properties ordinals, the CREATE TABLE column list, the bind
 * indices and the cursor offsets, so a change to one needs the same change in all of them.
 */
package com.ellevan.abcplus.data.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "QUICK_CLIP_MARKER_ENTITY". */
public class QuickClipMarkerEntityDao extends AbstractDao<QuickClipMarkerEntity, Long> {

    /**
     * Must equal the quoted table name written out in createTable and dropTable, because those
     * methods do not use this constant.
     */
    public static final String TABLENAME = "QUICK_CLIP_MARKER_ENTITY";

    /** Properties of entity QuickClipMarkerEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each ordinal equals the column's position in CREATE TABLE and the offset added in
         * readEntity, and is one less than its bind index. For example, SortIndex has ordinal 7,
         * is bound at 8 and is read at offset+7. Id is the only property flagged as the primary
         * key, and it maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordUid = new Property(1, String.class, "recordUid", false, "RECORD_UID");
        public final static Property SessionId = new Property(2, String.class, "sessionId", false, "SESSION_ID");
        public final static Property PayloadJson = new Property(3, String.class, "payloadJson", false, "PAYLOAD_JSON");
        /**
         * Properties typed with primitives (long, int) match the NOT NULL columns. Properties
         * typed Long or String match columns that may hold NULL.
         */
        public final static Property MarkerOffsetMs = new Property(4, long.class, "markerOffsetMs", false, "MARKER_OFFSET_MS");
        public final static Property ClipStartMs = new Property(5, long.class, "clipStartMs", false, "CLIP_START_MS");
        public final static Property ClipEndMs = new Property(6, long.class, "clipEndMs", false, "CLIP_END_MS");
        public final static Property SortIndex = new Property(7, int.class, "sortIndex", false, "SORT_INDEX");
        public final static Property CreatedAt = new Property(8, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(9, long.class, "updatedAt", false, "UPDATED_AT");
    }


    /**
     * Builds the DAO from its configuration alone, without a DaoSession.
     */
    public QuickClipMarkerEntityDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also keeps the DaoSession this DAO belongs to, which AbstractDao receives through super.
     */
    public QuickClipMarkerEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this again on a database that already has the table does
        // nothing. With false, that call fails with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite pick _id when none is bound. UNIQUE on RECORD_UID rejects a
        // second row with the same non-null value, although SQLite still allows several NULLs
        // there.
        db.execSQL("CREATE TABLE " + constraint + "\"QUICK_CLIP_MARKER_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RECORD_UID\" TEXT UNIQUE ," + // 1: recordUid
                "\"SESSION_ID\" TEXT," + // 2: sessionId
                "\"PAYLOAD_JSON\" TEXT," + // 3: payloadJson
                "\"MARKER_OFFSET_MS\" INTEGER NOT NULL ," + // 4: markerOffsetMs
                "\"CLIP_START_MS\" INTEGER NOT NULL ," + // 5: clipStartMs
                "\"CLIP_END_MS\" INTEGER NOT NULL ," + // 6: clipEndMs
                "\"SORT_INDEX\" INTEGER NOT NULL ," + // 7: sortIndex
                "\"CREATED_AT\" INTEGER NOT NULL ," + // 8: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL );"); // 9: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QUICK_CLIP_MARKER_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, QuickClipMarkerEntity entity) {
        // The statement is reused for many entities. Without clearing, a null field would keep the
        // value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next _id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String recordUid = entity.getRecordUid();
        // Nullable strings are bound only when present. Skipping them leaves NULL, thanks to
        // clearBindings above.
        if (recordUid != null) {
            stmt.bindString(2, recordUid);
        }
 
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(3, sessionId);
        }
 
        String payloadJson = entity.getPayloadJson();
        if (payloadJson != null) {
            stmt.bindString(4, payloadJson);
        }
        // Primitive fields cannot be null, so they are always bound; this satisfies the NOT NULL
        // columns.
        stmt.bindLong(5, entity.getMarkerOffsetMs());
        stmt.bindLong(6, entity.getClipStartMs());
        stmt.bindLong(7, entity.getClipEndMs());
        // The int sortIndex is widened to long for bindLong, and readEntity reads it back with
        // getInt.
        stmt.bindLong(8, entity.getSortIndex());
        stmt.bindLong(9, entity.getCreatedAt());
        stmt.bindLong(10, entity.getUpdatedAt());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, QuickClipMarkerEntity entity) {
        // Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement.
        // Both overloads must stay identical in indices and null handling.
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
 
        String payloadJson = entity.getPayloadJson();
        if (payloadJson != null) {
            stmt.bindString(4, payloadJson);
        }
        stmt.bindLong(5, entity.getMarkerOffsetMs());
        stmt.bindLong(6, entity.getClipStartMs());
        stmt.bindLong(7, entity.getClipEndMs());
        stmt.bindLong(8, entity.getSortIndex());
        stmt.bindLong(9, entity.getCreatedAt());
        stmt.bindLong(10, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0 and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public QuickClipMarkerEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor. With offset 4, id comes
        // from column 4 and updatedAt from column 13. The arguments must follow the constructor's
        // parameter order.
        QuickClipMarkerEntity entity = new QuickClipMarkerEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recordUid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sessionId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // payloadJson
            cursor.getLong(offset + 4), // markerOffsetMs
            cursor.getLong(offset + 5), // clipStartMs
            cursor.getLong(offset + 6), // clipEndMs
            cursor.getInt(offset + 7), // sortIndex
            cursor.getLong(offset + 8), // createdAt
            cursor.getLong(offset + 9) // updatedAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QuickClipMarkerEntity entity, int offset) {
        // Overwrites every field of an existing instance in place, id included, using the same
        // offsets as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSessionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPayloadJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMarkerOffsetMs(cursor.getLong(offset + 4));
        entity.setClipStartMs(cursor.getLong(offset + 5));
        entity.setClipEndMs(cursor.getLong(offset + 6));
        entity.setSortIndex(cursor.getInt(offset + 7));
        entity.setCreatedAt(cursor.getLong(offset + 8));
        entity.setUpdatedAt(cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(QuickClipMarkerEntity entity, long rowId) {
        // Stores the row id SQLite returned as the entity's id, so a later update or delete finds
        // the row. In a fresh table the first insert gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(QuickClipMarkerEntity entity) {
        // Accepts null and returns null for it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(QuickClipMarkerEntity entity) {
        // Dereferences entity, so it needs a non-null argument. It returns false for an entity
        // that has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on these entities.
        return true;
    }
    
}
