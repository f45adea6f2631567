/*
 * Maps GoodsCategoriesBean to a fourteen-column SQLite table through the greenDAO AbstractDao
 * hooks. Nullable fields, namely the id, the name, the three timestamp strings and the icon, are
 * bound only when they are non-null and read back with an isNull check. The eight int counters are
 * stored NOT NULL, always bound and read directly. The ImageBean icon is stored as JSON text
 * through iconConverter. Each field sits at one fixed position, property ordinal n, which is
 * cursor column offset+n and statement parameter n+1, and CREATE TABLE, Properties, bindValues and
 * readEntity have to agree on it.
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
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean;
import com.evratix.baseproject.base.ImageBean;

/** DAO for table "GOODS_CATEGORIES_BEAN". */
public class GoodsCategoriesBeanDao extends AbstractDao<GoodsCategoriesBean, Long> {

    public static final String TABLENAME = "GOODS_CATEGORIES_BEAN";

    /** Properties of entity GoodsCategoriesBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinals 0 to 13 give both the CREATE TABLE column order and the cursor positions used
         * by readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The int properties cover sort and the counters, and they are mapped to INTEGER NOT NULL
         * columns because an int field cannot hold null.
         */
        public final static Property Sort = new Property(2, int.class, "sort", false, "SORT");
        public final static Property Selling_count = new Property(3, int.class, "selling_count", false, "SELLING_COUNT");
        public final static Property Trashed_count = new Property(4, int.class, "trashed_count", false, "TRASHED_COUNT");
        public final static Property Commodities_count = new Property(5, int.class, "commodities_count", false, "COMMODITIES_COUNT");
        public final static Property Created_at = new Property(6, String.class, "created_at", false, "CREATED_AT");
        public final static Property Updated_at = new Property(7, String.class, "updated_at", false, "UPDATED_AT");
        public final static Property Deleted_at = new Property(8, String.class, "deleted_at", false, "DELETED_AT");
        public final static Property User_selling_count = new Property(9, int.class, "user_selling_count", false, "USER_SELLING_COUNT");
        public final static Property User_trashed_count = new Property(10, int.class, "user_trashed_count", false, "USER_TRASHED_COUNT");
        public final static Property User_commodities_count = new Property(11, int.class, "user_commodities_count", false, "USER_COMMODITIES_COUNT");
        public final static Property Count_by_user_id = new Property(12, int.class, "count_by_user_id", false, "COUNT_BY_USER_ID");
        /**
         * Declared as String because the icon column holds the JSON text of the ImageBean.
         */
        public final static Property Icon = new Property(13, String.class, "icon", false, "ICON");
    }

    /**
     * The TypeToken carries the ImageBean type into Gson for both directions of the conversion.
     */
    private final GsonPropertyConverter<ImageBean> iconConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());

    public GoodsCategoriesBeanDao(DaoConfig config) {
        super(config);
    }

    public GoodsCategoriesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the id, the text columns and the icon column allow NULL; every int counter column
        // is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GOODS_CATEGORIES_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SORT\" INTEGER NOT NULL," + // 2: sort
                "\"SELLING_COUNT\" INTEGER NOT NULL," + // 3: selling_count
                "\"TRASHED_COUNT\" INTEGER NOT NULL," + // 4: trashed_count
                "\"COMMODITIES_COUNT\" INTEGER NOT NULL," + // 5: commodities_count
                "\"CREATED_AT\" TEXT," + // 6: created_at
                "\"UPDATED_AT\" TEXT," + // 7: updated_at
                "\"DELETED_AT\" TEXT," + // 8: deleted_at
                "\"USER_SELLING_COUNT\" INTEGER NOT NULL," + // 9: user_selling_count
                "\"USER_TRASHED_COUNT\" INTEGER NOT NULL," + // 10: user_trashed_count
                "\"USER_COMMODITIES_COUNT\" INTEGER NOT NULL," + // 11: user_commodities_count
                "\"COUNT_BY_USER_ID\" INTEGER NOT NULL," + // 12: count_by_user_id
                "\"ICON\" TEXT );"); // 13: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GOODS_CATEGORIES_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GoodsCategoriesBean entity) {
        // Clearing first makes sure a skipped nullable field is written as NULL and not as a value
        // left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Parameter 1 is the key; when it is left NULL on insert, SQLite assigns the rowid.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The int fields are bound without a null check, and they fill parameters 3 to 6 for
        // ordinals 2 to 5.
        stmt.bindLong(3, entity.getSort());
        stmt.bindLong(4, entity.getSelling_count());
        stmt.bindLong(5, entity.getTrashed_count());
        stmt.bindLong(6, entity.getCommodities_count());
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            // created_at at ordinal 6 binds at parameter 7, following the ordinal plus one rule.
            stmt.bindString(7, created_at);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(8, updated_at);
        }
 
        String deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindString(9, deleted_at);
        }
        // The per-user counters take parameters 10 to 13, that is ordinals 9 to 12.
        stmt.bindLong(10, entity.getUser_selling_count());
        stmt.bindLong(11, entity.getUser_trashed_count());
        stmt.bindLong(12, entity.getUser_commodities_count());
        stmt.bindLong(13, entity.getCount_by_user_id());
 
        ImageBean icon = entity.getIcon();
        if (icon != null) {
            // The icon is turned into JSON and bound at parameter 14, the last column, ICON at
            // ordinal 13.
            stmt.bindString(14, iconConverter.convertToDatabaseValue(icon));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GoodsCategoriesBean entity) {
        // This overload repeats the bindings above for the Android SQLiteStatement type, and a
        // column change has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getSort());
        stmt.bindLong(4, entity.getSelling_count());
        stmt.bindLong(5, entity.getTrashed_count());
        stmt.bindLong(6, entity.getCommodities_count());
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(7, created_at);
        }
 
        String updated_at = entity.getUpdated_at();
        if (updated_at != null) {
            stmt.bindString(8, updated_at);
        }
 
        String deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindString(9, deleted_at);
        }
        stmt.bindLong(10, entity.getUser_selling_count());
        stmt.bindLong(11, entity.getUser_trashed_count());
        stmt.bindLong(12, entity.getUser_commodities_count());
        stmt.bindLong(13, entity.getCount_by_user_id());
 
        ImageBean icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(14, iconConverter.convertToDatabaseValue(icon));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at offset+0, and returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GoodsCategoriesBean readEntity(Cursor cursor, int offset) {
        // The constructor receives the values in column order 0 to 13, so they have to line up
        // with that constructor's parameter order; nullable columns are checked with isNull first.
        GoodsCategoriesBean entity = new GoodsCategoriesBean(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.getInt(offset + 2),
            cursor.getInt(offset + 3),
            cursor.getInt(offset + 4),
            cursor.getInt(offset + 5),
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.getInt(offset + 9),
            cursor.getInt(offset + 10),
            cursor.getInt(offset + 11),
            cursor.getInt(offset + 12),
            cursor.isNull(offset + 13) ? null : iconConverter.convertToEntityProperty(cursor.getString(offset + 13))
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GoodsCategoriesBean entity, int offset) {
        // Fills an existing instance in the same column order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The int columns are declared NOT NULL, so they are read with getInt and no null check.
        entity.setSort(cursor.getInt(offset + 2));
        entity.setSelling_count(cursor.getInt(offset + 3));
        entity.setTrashed_count(cursor.getInt(offset + 4));
        entity.setCommodities_count(cursor.getInt(offset + 5));
        entity.setCreated_at(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdated_at(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeleted_at(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUser_selling_count(cursor.getInt(offset + 9));
        entity.setUser_trashed_count(cursor.getInt(offset + 10));
        entity.setUser_commodities_count(cursor.getInt(offset + 11));
        entity.setCount_by_user_id(cursor.getInt(offset + 12));
        // The icon JSON is parsed only when the column holds a value, so a NULL column sets the
        // icon to null.
        entity.setIcon(cursor.isNull(offset + 13) ? null : iconConverter.convertToEntityProperty(cursor.getString(offset + 13)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GoodsCategoriesBean entity, long rowId) {
        // Stores the rowid SQLite assigned as the id; an insert given rowid 3 leaves the entity's
        // id at 3.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GoodsCategoriesBean entity) {
        if(entity != null) {
            // Returns the stored key, or null for an entity that has not been inserted.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GoodsCategoriesBean entity) {
        // A set id shows that the row already exists in the table.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update changed rows and refresh instances in place.
        return true;
    }
    
}
