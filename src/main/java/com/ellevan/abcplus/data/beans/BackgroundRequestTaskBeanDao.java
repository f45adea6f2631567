/*
 * Maps BackgroundRequestTaskBean to one SQLite table through greenDAO. bindValues writes an entity
 * into statement parameters 1 to 4, and readEntity reads cursor columns offset+0 to offset+3.
 * methodType passes through a Gson converter and is stored as text. After an insert, the row id is
 * copied back into the entity's key. The column order in createTable, the Properties ordinals, the
 * bind positions and the cursor offsets must all agree, or values land in the wrong fields.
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
import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;

/** DAO for table "BACKGROUND_REQUEST_TASK_BEAN". */
public class BackgroundRequestTaskBeanDao extends AbstractDao<BackgroundRequestTaskBean, Long> {

    public static final String TABLENAME = "BACKGROUND_REQUEST_TASK_BEAN";

    /** Properties of entity BackgroundRequestTaskBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property Backgroundtask_id = new Property(0, Long.class, "backgroundtask_id", true, "BACKGROUNDTASK_ID");
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        /**
         * Declared as String because the column stores the converter's text, not the config object
         * itself.
         */
        public final static Property MethodType = new Property(3, String.class, "methodType", false, "METHOD_TYPE");
    }

    /**
     * The TypeToken hands Gson the exact target type. Both bindValues methods and both readEntity
     * methods share this one converter.
     */
    private final GsonPropertyConverter<BackgroundTaskRequestMethodConfig> methodTypeConverter = new GsonPropertyConverter<>(new TypeToken<BackgroundTaskRequestMethodConfig>() {}.getType());

    public BackgroundRequestTaskBeanDao(DaoConfig config) {
        super(config);
    }

    public BackgroundRequestTaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, a repeated call is harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BACKGROUND_REQUEST_TASK_BEAN\" (" +
                "\"BACKGROUNDTASK_ID\" INTEGER PRIMARY KEY," + // 0: backgroundtask_id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"PATH\" TEXT," + // 2: path
                "\"METHOD_TYPE\" TEXT );"); // 3: methodType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BACKGROUND_REQUEST_TASK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BackgroundRequestTaskBean entity) {
        // The statement is reused between entities. Clearing it makes any parameter skipped below
        // bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long backgroundtask_id = entity.getBackgroundtask_id();
        if (backgroundtask_id != null) {
            // Statement parameters start at 1 while cursor columns start at 0, so column 0 binds
            // to parameter 1.
            stmt.bindLong(1, backgroundtask_id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        BackgroundTaskRequestMethodConfig methodType = entity.getMethodType();
        if (methodType != null) {
            // A null methodType leaves the column NULL and is never passed to the converter.
            stmt.bindString(4, methodTypeConverter.convertToDatabaseValue(methodType));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BackgroundRequestTaskBean entity) {
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; the two must
        // be changed together.
        stmt.clearBindings();
 
        Long backgroundtask_id = entity.getBackgroundtask_id();
        if (backgroundtask_id != null) {
            stmt.bindLong(1, backgroundtask_id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        BackgroundTaskRequestMethodConfig methodType = entity.getMethodType();
        if (methodType != null) {
            stmt.bindString(4, methodTypeConverter.convertToDatabaseValue(methodType));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns sit after other columns in a cursor; the key is
        // always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BackgroundRequestTaskBean readEntity(Cursor cursor, int offset) {
        // Constructs the entity directly with the four-argument constructor, with arguments in
        // column order.
        BackgroundRequestTaskBean entity = new BackgroundRequestTaskBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : methodTypeConverter.convertToEntityProperty(cursor.getString(offset + 3))
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BackgroundRequestTaskBean entity, int offset) {
        // Overwrites an existing instance in place rather than creating a new one, with the same
        // null handling as above.
        entity.setBackgroundtask_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMethodType(cursor.isNull(offset + 3) ? null : methodTypeConverter.convertToEntityProperty(cursor.getString(offset + 3)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BackgroundRequestTaskBean entity, long rowId) {
        // Makes the new row id the entity's key, so later updates and deletes find the row.
        entity.setBackgroundtask_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BackgroundRequestTaskBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getBackgroundtask_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BackgroundRequestTaskBean entity) {
        // Unlike getKey, this reads from the entity directly, so a null argument throws.
        return entity.getBackgroundtask_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
