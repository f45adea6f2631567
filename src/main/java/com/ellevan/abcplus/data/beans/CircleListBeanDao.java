/*
 * Maps CircleListBean objects to rows of the CIRCLE_LIST_BEAN table for greenDAO and back.
 * createTable and dropTable manage the table, the two bindValues methods copy an entity's fields
 * into a prepared statement for writes, and readEntity rebuilds the fields from a cursor row. Text
 * and number fields go straight into columns, while the image, user and nested review objects are
 * turned into text by the converter fields on write and parsed back on read. The Properties
 * ordinals, the createTable column order, the bind indexes and the cursor offsets all follow one
 * order, so moving a column means changing all four together.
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
import com.evratix.baseproject.base.ImageBean;

/** DAO for table "CIRCLE_LIST_BEAN". */
public class CircleListBeanDao extends AbstractDao<CircleListBean, Long> {

    /**
     * Table name used by greenDAO for this DAO; createTable and dropTable spell the same name out
     * again in their SQL, so a rename has to touch those strings too.
     */
    public static final String TABLENAME = "CIRCLE_LIST_BEAN";

    /** Properties of entity CircleListBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key
         * and the column name, and only Id is the key, stored in _id. The ordinal is the 0-based
         * cursor offset in readEntity and one less than the 1-based bind index in bindValues, e.g.
         * Name is ordinal 1, bound at index 2 and read at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        /**
         * Logo, Bg and Avatar are declared as String because their columns hold the text produced
         * by the matching converters, while the entity's getters and setters use ImageBean
         * objects.
         */
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Bg = new Property(4, String.class, "bg", false, "BG");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property Visible = new Property(7, String.class, "visible", false, "VISIBLE");
        public final static Property Join_mode = new Property(8, String.class, "join_mode", false, "JOIN_MODE");
        public final static Property Apply_for_status = new Property(9, String.class, "apply_for_status", false, "APPLY_FOR_STATUS");
        public final static Property Publish_permission = new Property(10, String.class, "publish_permission", false, "PUBLISH_PERMISSION");
        public final static Property Reject_remark = new Property(11, String.class, "reject_remark", false, "REJECT_REMARK");
        /**
         * This long property and the boolean, int and long ones after it map to NOT NULL columns
         * and are bound on every write, unlike the nullable String and object properties.
         */
        public final static Property Creator_user_id = new Property(12, long.class, "creator_user_id", false, "CREATOR_USER_ID");
        public final static Property Creator_user = new Property(13, String.class, "creator_user", false, "CREATOR_USER");
        public final static Property Has_followed = new Property(14, boolean.class, "has_followed", false, "HAS_FOLLOWED");
        public final static Property Followers_count = new Property(15, int.class, "followers_count", false, "FOLLOWERS_COUNT");
        public final static Property Feeds_count = new Property(16, int.class, "feeds_count", false, "FEEDS_COUNT");
        public final static Property Logs_count = new Property(17, int.class, "logs_count", false, "LOGS_COUNT");
        public final static Property Expense = new Property(18, long.class, "expense", false, "EXPENSE");
        public final static Property Reward_amount_count = new Property(19, long.class, "reward_amount_count", false, "REWARD_AMOUNT_COUNT");
        public final static Property First_log = new Property(20, String.class, "first_log", false, "FIRST_LOG");
        public final static Property Review = new Property(21, String.class, "review", false, "REVIEW");
    }

    /**
     * The anonymous TypeToken subclass captures the full target type at run time, which is handed
     * to the converter for parsing; the three ImageBean converters are separate instances built
     * the same way, one per column.
     */
    private final GsonPropertyConverter<ImageBean> logoConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());
    private final GsonPropertyConverter<ImageBean> bgConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());
    private final GsonPropertyConverter<ImageBean> avatarConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());
    private final GsonPropertyConverter<UserInfoBean> creator_userConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    private final GsonPropertyConverter<UserInfoBean> first_logConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    /**
     * REVIEW holds another CircleListBean in text form inside this row, so a nested review is
     * written through this converter rather than as a row of its own.
     */
    private final GsonPropertyConverter<CircleListBean> reviewConverter = new GsonPropertyConverter<>(new TypeToken<CircleListBean>() {}.getType());

    public CircleListBeanDao(DaoConfig config) {
        super(config);
    }

    public CircleListBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an
        // existing table alone; with false, execSQL fails if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it in when an
        // insert leaves it unbound; that value is what updateKeyAfterInsert later copies into the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CIRCLE_LIST_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESC\" TEXT," + // 2: desc
                "\"LOGO\" TEXT," + // 3: logo
                "\"BG\" TEXT," + // 4: bg
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"STATUS\" TEXT," + // 6: status
                "\"VISIBLE\" TEXT," + // 7: visible
                "\"JOIN_MODE\" TEXT," + // 8: join_mode
                "\"APPLY_FOR_STATUS\" TEXT," + // 9: apply_for_status
                "\"PUBLISH_PERMISSION\" TEXT," + // 10: publish_permission
                "\"REJECT_REMARK\" TEXT," + // 11: reject_remark
                "\"CREATOR_USER_ID\" INTEGER NOT NULL," + // 12: creator_user_id
                "\"CREATOR_USER\" TEXT," + // 13: creator_user
                "\"HAS_FOLLOWED\" INTEGER NOT NULL," + // 14: has_followed
                "\"FOLLOWERS_COUNT\" INTEGER NOT NULL," + // 15: followers_count
                "\"FEEDS_COUNT\" INTEGER NOT NULL," + // 16: feeds_count
                "\"LOGS_COUNT\" INTEGER NOT NULL," + // 17: logs_count
                "\"EXPENSE\" INTEGER NOT NULL," + // 18: expense
                "\"REWARD_AMOUNT_COUNT\" INTEGER NOT NULL," + // 19: reward_amount_count
                "\"FIRST_LOG\" TEXT," + // 20: first_log
                "\"REVIEW\" TEXT );"); // 21: review
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so the drop does not fail on a missing table;
        // DaoMaster.DevOpenHelper passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CIRCLE_LIST_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared write statement from the entity, at bind index = property ordinal + 1
     * because SQL parameters start at 1. A nullable field that is null is skipped and its
     * parameter stays NULL; for example an entity with no id leaves parameter 1 NULL, so SQLite
     * picks the row id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CircleListBean entity) {
        // A statement can be reused for many entities, and a skipped null field would otherwise
        // still carry the value bound for the previous entity, so all parameters are reset first.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        // Object fields are stored as converter text; a null object leaves the column NULL and the
        // converter is not called at all.
        ImageBean logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logoConverter.convertToDatabaseValue(logo));
        }
 
        ImageBean bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(5, bgConverter.convertToDatabaseValue(bg));
        }
 
        ImageBean avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatarConverter.convertToDatabaseValue(avatar));
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String visible = entity.getVisible();
        if (visible != null) {
            stmt.bindString(8, visible);
        }
 
        String join_mode = entity.getJoin_mode();
        if (join_mode != null) {
            stmt.bindString(9, join_mode);
        }
 
        String apply_for_status = entity.getApply_for_status();
        if (apply_for_status != null) {
            stmt.bindString(10, apply_for_status);
        }
 
        String publish_permission = entity.getPublish_permission();
        if (publish_permission != null) {
            stmt.bindString(11, publish_permission);
        }
 
        String reject_remark = entity.getReject_remark();
        if (reject_remark != null) {
            stmt.bindString(12, reject_remark);
        }
        // Primitive values cannot be null, so they are bound without a check, matching the NOT
        // NULL columns.
        stmt.bindLong(13, entity.getCreator_user_id());
 
        UserInfoBean creator_user = entity.getCreator_user();
        if (creator_user != null) {
            stmt.bindString(14, creator_userConverter.convertToDatabaseValue(creator_user));
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; readEntity turns any
        // nonzero value back into true.
        stmt.bindLong(15, entity.getHas_followed() ? 1L : 0L);
        stmt.bindLong(16, entity.getFollowers_count());
        stmt.bindLong(17, entity.getFeeds_count());
        stmt.bindLong(18, entity.getLogs_count());
        stmt.bindLong(19, entity.getExpense());
        stmt.bindLong(20, entity.getReward_amount_count());
 
        UserInfoBean first_log = entity.getFirst_log();
        if (first_log != null) {
            stmt.bindString(21, first_logConverter.convertToDatabaseValue(first_log));
        }
 
        // The nested review goes into the last parameter, 22, as a single text value.
        CircleListBean review = entity.getReview();
        if (review != null) {
            stmt.bindString(22, reviewConverter.convertToDatabaseValue(review));
        }
    }

    /**
     * Binds exactly as the DatabaseStatement overload does, but on a raw Android SQLiteStatement;
     * the two must stay identical, so a column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CircleListBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        ImageBean logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logoConverter.convertToDatabaseValue(logo));
        }
 
        ImageBean bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(5, bgConverter.convertToDatabaseValue(bg));
        }
 
        ImageBean avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatarConverter.convertToDatabaseValue(avatar));
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }
 
        String visible = entity.getVisible();
        if (visible != null) {
            stmt.bindString(8, visible);
        }
 
        String join_mode = entity.getJoin_mode();
        if (join_mode != null) {
            stmt.bindString(9, join_mode);
        }
 
        String apply_for_status = entity.getApply_for_status();
        if (apply_for_status != null) {
            stmt.bindString(10, apply_for_status);
        }
 
        String publish_permission = entity.getPublish_permission();
        if (publish_permission != null) {
            stmt.bindString(11, publish_permission);
        }
 
        String reject_remark = entity.getReject_remark();
        if (reject_remark != null) {
            stmt.bindString(12, reject_remark);
        }
        stmt.bindLong(13, entity.getCreator_user_id());
 
        UserInfoBean creator_user = entity.getCreator_user();
        if (creator_user != null) {
            stmt.bindString(14, creator_userConverter.convertToDatabaseValue(creator_user));
        }
        stmt.bindLong(15, entity.getHas_followed() ? 1L : 0L);
        stmt.bindLong(16, entity.getFollowers_count());
        stmt.bindLong(17, entity.getFeeds_count());
        stmt.bindLong(18, entity.getLogs_count());
        stmt.bindLong(19, entity.getExpense());
        stmt.bindLong(20, entity.getReward_amount_count());
 
        UserInfoBean first_log = entity.getFirst_log();
        if (first_log != null) {
            stmt.bindString(21, first_logConverter.convertToDatabaseValue(first_log));
        }
 
        CircleListBean review = entity.getReview();
        if (review != null) {
            stmt.bindString(22, reviewConverter.convertToDatabaseValue(review));
        }
    }

    /**
     * Reads the key from the first column of this entity's block, returning null when _id is NULL;
     * offset lets the block start partway through a wider row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds an empty bean and fills it through the three-argument readEntity, so the column
     * mapping lives in one place.
     */
    @Override
    public CircleListBean readEntity(Cursor cursor, int offset) {
        CircleListBean entity = new CircleListBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /**
     * Reads columns offset + 0 through offset + 21 in Properties order. Nullable columns are
     * checked with isNull and become null, object columns are parsed back by the matching
     * converter, and the NOT NULL numeric columns are read directly without a null check.
     */
    @Override
    public void readEntity(Cursor cursor, CircleListBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : logoConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setBg(cursor.isNull(offset + 4) ? null : bgConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : avatarConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVisible(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setJoin_mode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setApply_for_status(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPublish_permission(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setReject_remark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreator_user_id(cursor.getLong(offset + 12));
        entity.setCreator_user(cursor.isNull(offset + 13) ? null : creator_userConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        // HAS_FOLLOWED is read as a short and compared with 0, the reverse of the 1/0 written by
        // bindValues.
        entity.setHas_followed(cursor.getShort(offset + 14) != 0);
        entity.setFollowers_count(cursor.getInt(offset + 15));
        entity.setFeeds_count(cursor.getInt(offset + 16));
        entity.setLogs_count(cursor.getInt(offset + 17));
        entity.setExpense(cursor.getLong(offset + 18));
        entity.setReward_amount_count(cursor.getLong(offset + 19));
        entity.setFirst_log(cursor.isNull(offset + 20) ? null : first_logConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setReview(cursor.isNull(offset + 21) ? null : reviewConverter.convertToEntityProperty(cursor.getString(offset + 21)));
     }
    
    /**
     * Called after an insert with the row id SQLite assigned; it copies the id into the entity so
     * later updates and deletes can find the row, and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(CircleListBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one that has no id yet.
     */
    @Override
    public Long getKey(CircleListBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * True once the entity carries an id, whether set by the caller or written back by
     * updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(CircleListBean entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks the entity as changeable by the DAO, which allows the row id to be
     * written back through updateKeyAfterInsert after an insert.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
