/*
 * Maps ChatGroupBean to one SQLite table through greenDAO. The key column is named _id. owner is
 * always bound because it is a primitive, and affiliations is turned into JSON text and back by a
 * Gson converter. readEntity(cursor, offset) creates an empty bean and fills it through the other
 * overload, so the column mapping lives in one place. The column order in createTable, the
 * Properties ordinals, the bind positions (from 1) and the cursor offsets (from 0) must stay in
 * step.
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

/** DAO for table "CHAT_GROUP_BEAN". */
public class ChatGroupBeanDao extends AbstractDao<ChatGroupBean, Long> {

    public static final String TABLENAME = "CHAT_GROUP_BEAN";

    /** Properties of entity ChatGroupBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The key column is named _id, not ID, so queries must use this property's column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * long.class matches the primitive field and the NOT NULL column.
         */
        public final static Property Owner = new Property(3, long.class, "owner", false, "OWNER");
        /**
         * Declared as String because the column stores the converter's JSON text.
         */
        public final static Property Affiliations = new Property(4, String.class, "affiliations", false, "AFFILIATIONS");
    }

    /**
     * The TypeToken keeps the List element type, so Gson rebuilds UserInfoBean objects instead of
     * generic maps.
     */
    private final GsonPropertyConverter<List<UserInfoBean>> affiliationsConverter = new GsonPropertyConverter<>(new TypeToken<List<UserInfoBean>>() {}.getType());

    public ChatGroupBeanDao(DaoConfig config) {
        super(config);
    }

    public ChatGroupBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_GROUP_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"OWNER\" INTEGER NOT NULL," + // 3: owner
                "\"AFFILIATIONS\" TEXT );"); // 4: affiliations
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_GROUP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatGroupBean entity) {
        // Clearing the bindings makes each skipped null field bind as NULL, instead of keeping the
        // last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        // Bound unconditionally because a primitive long cannot be null; an unset owner is stored
        // as 0.
        stmt.bindLong(4, entity.getOwner());
 
        List<UserInfoBean> affiliations = entity.getAffiliations();
        if (affiliations != null) {
            // The whole list is stored as one string in a single column; a null list leaves the
            // column NULL.
            stmt.bindString(5, affiliationsConverter.convertToDatabaseValue(affiliations));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatGroupBean entity) {
        // Same as the DatabaseStatement overload; keep the two identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
        stmt.bindLong(4, entity.getOwner());
 
        List<UserInfoBean> affiliations = entity.getAffiliations();
        if (affiliations != null) {
            stmt.bindString(5, affiliationsConverter.convertToDatabaseValue(affiliations));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatGroupBean readEntity(Cursor cursor, int offset) {
        // Delegates to the filling overload, so reading a new entity and refreshing an existing
        // one share the same column mapping.
        ChatGroupBean entity = new ChatGroupBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChatGroupBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No null check here, since the column is declared NOT NULL.
        entity.setOwner(cursor.getLong(offset + 3));
        // A NULL column gives a null list without calling the converter.
        entity.setAffiliations(cursor.isNull(offset + 4) ? null : affiliationsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChatGroupBean entity, long rowId) {
        // Stores the inserted row id as the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChatGroupBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatGroupBean entity) {
        // Reads from the entity directly, so a null argument throws, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
