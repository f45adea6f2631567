/*
 * Stores QATopicListBean rows in the SQLite table "QATOPIC_LIST_BEAN" through greenDAO's
 * AbstractDao. Id, title and description map to plain columns. Creator, counts and last_feed are
 * objects that three GsonPropertyConverter fields turn into strings for TEXT columns on write and
 * back into objects on read. bindValues fills statements by parameter position, readEntity fills
 * an entity from a cursor in the same order, and updateKeyAfterInsert writes the new row id back.
 * Column order in Properties, createTable, bindValues and readEntity must agree.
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
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;

/** DAO for table "QATOPIC_LIST_BEAN". */
public class QATopicListBeanDao extends AbstractDao<QATopicListBean, Long> {

    public static final String TABLENAME = "QATOPIC_LIST_BEAN";

    /** Properties of entity QATopicListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The first Property argument is the column's ordinal. The bind index is ordinal + 1,
         * because SQLite parameters start at 1, and the cursor index is offset + ordinal. For
         * example, Title has ordinal 1, so it binds at 2 and reads at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * Creator, Counts and Last_feed are typed String because their columns hold the converted
         * text, not the object.
         */
        public final static Property Creator = new Property(3, String.class, "creator", false, "CREATOR");
        public final static Property Counts = new Property(4, String.class, "counts", false, "COUNTS");
        public final static Property Last_feed = new Property(5, String.class, "last_feed", false, "LAST_FEED");
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type at runtime, so each converter
     * is given the exact type of its own column's object.
     */
    private final GsonPropertyConverter<UserInfoBean> creatorConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    private final GsonPropertyConverter<QATopicListBean.CountsBean> countsConverter = new GsonPropertyConverter<>(new TypeToken<QATopicListBean.CountsBean>() {}.getType());
    private final GsonPropertyConverter<DynamicDetailBean> last_feedConverter = new GsonPropertyConverter<>(new TypeToken<DynamicDetailBean>() {}.getType());

    public QATopicListBeanDao(DaoConfig config) {
        super(config);
    }

    public QATopicListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"QATOPIC_LIST_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"CREATOR\" TEXT," + // 3: creator
                "\"COUNTS\" TEXT," + // 4: counts
                "\"LAST_FEED\" TEXT );"); // 5: last_feed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QATOPIC_LIST_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QATopicListBean entity) {
        // Clearing removes values bound for an earlier entity, so any field that is null below
        // stays NULL in the row instead of inheriting an old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite picks a new rowid for the INTEGER
            // PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        UserInfoBean creator = entity.getCreator();
        if (creator != null) {
            // A null creator is skipped rather than converted, so the converter never receives
            // null; its string goes into the TEXT column.
            stmt.bindString(4, creatorConverter.convertToDatabaseValue(creator));
        }
 
        QATopicListBean.CountsBean counts = entity.getCounts();
        if (counts != null) {
            stmt.bindString(5, countsConverter.convertToDatabaseValue(counts));
        }
 
        DynamicDetailBean last_feed = entity.getLast_feed();
        if (last_feed != null) {
            stmt.bindString(6, last_feedConverter.convertToDatabaseValue(last_feed));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QATopicListBean entity) {
        // Same steps as the DatabaseStatement overload, for the platform SQLiteStatement; any
        // column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        UserInfoBean creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(4, creatorConverter.convertToDatabaseValue(creator));
        }
 
        QATopicListBean.CountsBean counts = entity.getCounts();
        if (counts != null) {
            stmt.bindString(5, countsConverter.convertToDatabaseValue(counts));
        }
 
        DynamicDetailBean last_feed = entity.getLast_feed();
        if (last_feed != null) {
            stmt.bindString(6, last_feedConverter.convertToDatabaseValue(last_feed));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public QATopicListBean readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and delegates to the in-place readEntity, so the per-column
        // reading is written only once.
        QATopicListBean entity = new QATopicListBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, QATopicListBean entity, int offset) {
        // Each column is checked with isNull first, so a NULL id becomes null rather than 0, and
        // the converters only receive non-null text.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreator(cursor.isNull(offset + 3) ? null : creatorConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setCounts(cursor.isNull(offset + 4) ? null : countsConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setLast_feed(cursor.isNull(offset + 5) ? null : last_feedConverter.convertToEntityProperty(cursor.getString(offset + 5)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(QATopicListBean entity, long rowId) {
        // rowId is the value SQLite assigned to the INTEGER PRIMARY KEY; storing it lets later
        // updates and deletes find this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(QATopicListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QATopicListBean entity) {
        // Reads the id with no null check, unlike getKey, so the entity must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
