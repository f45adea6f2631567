/*
 * Maps AllAdverListBean onto the ALL_ADVER_LIST_BEAN table for greenDAO. The id and space fields
 * map straight onto columns. The advert list cannot be a column of its own, so the bindValues
 * methods turn it into one string through mRealAdvertListBeenConverter, and readEntity turns that
 * string back into a list. The constructor-based readEntity creates an empty bean and fills it
 * through the refill variant, so both reads share one mapping.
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

/** DAO for table "ALL_ADVER_LIST_BEAN". */
public class AllAdverListBeanDao extends AbstractDao<AllAdverListBean, Long> {

    public static final String TABLENAME = "ALL_ADVER_LIST_BEAN";

    /** Properties of entity AllAdverListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Space = new Property(1, String.class, "space", false, "SPACE");
        /**
         * Declared as String.class because the column holds the converted text, not the list type
         * of the entity field.
         */
        public final static Property MRealAdvertListBeen = new Property(2, String.class, "mRealAdvertListBeen", false, "M_REAL_ADVERT_LIST_BEEN");
    }

    /**
     * The anonymous TypeToken subclass records the full generic type List<RealAdvertListBean>,
     * which a plain List.class would lose, so the converter knows the element type when it
     * rebuilds the list. One converter serves every bind and read of this DAO.
     */
    private final GsonPropertyConverter<List<RealAdvertListBean>> mRealAdvertListBeenConverter = new GsonPropertyConverter<>(new TypeToken<List<RealAdvertListBean>>() {}.getType());

    public AllAdverListBeanDao(DaoConfig config) {
        super(config);
    }

    public AllAdverListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without AUTOINCREMENT, a NULL _id on insert gets the next free row id, and the list
        // column is plain TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"ALL_ADVER_LIST_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"SPACE\" TEXT," + // 1: space
                "\"M_REAL_ADVERT_LIST_BEEN\" TEXT );"); // 2: mRealAdvertListBeen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALL_ADVER_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AllAdverListBean entity) {
        // Clearing the bindings first keeps a null space or a null list from picking up the
        // previous entity's value in the reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String space = entity.getSpace();
        if (space != null) {
            stmt.bindString(2, space);
        }
 
        List<RealAdvertListBean> mRealAdvertListBeen = entity.getMRealAdvertListBeen();
        if (mRealAdvertListBeen != null) {
            // Only a non-null list is converted, so a null list is stored as NULL. An empty list
            // still goes through the converter and gets stored as whatever text the converter
            // produces for it.
            stmt.bindString(3, mRealAdvertListBeenConverter.convertToDatabaseValue(mRealAdvertListBeen));
        }
    }

    /**
     * Has to stay identical to the DatabaseStatement variant, because greenDAO picks between the
     * two depending on the database it wraps.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AllAdverListBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String space = entity.getSpace();
        if (space != null) {
            stmt.bindString(2, space);
        }
 
        List<RealAdvertListBean> mRealAdvertListBeen = entity.getMRealAdvertListBeen();
        if (mRealAdvertListBeen != null) {
            stmt.bindString(3, mRealAdvertListBeenConverter.convertToDatabaseValue(mRealAdvertListBeen));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AllAdverListBean readEntity(Cursor cursor, int offset) {
        // Unlike the generated constructor call in the other DAOs, this builds the bean with the
        // no-argument constructor and fills it through the three-argument readEntity below.
        AllAdverListBean entity = new AllAdverListBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AllAdverListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSpace(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // A NULL column is read back as a null list, without calling the converter, which mirrors
        // the null skip in bindValues.
        entity.setMRealAdvertListBeen(cursor.isNull(offset + 2) ? null : mRealAdvertListBeenConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AllAdverListBean entity, long rowId) {
        // Stores the new row id, so a bean inserted with a null id holds its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AllAdverListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AllAdverListBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
