/*
 * Stores DynamicCommentBean rows in SQLite through greenDAO, with comment_mark as the primary key
 * and row id. Scalar fields map to one column each. The two users and the reply list are each
 * turned into a text column by a GsonPropertyConverter on write and parsed back on read. Both
 * bindValues copies, one for greenDAO's statement wrapper and one for a raw SQLiteStatement, and
 * readEntity must keep the column order of Properties and createTable. Property ordinal n is
 * cursor column offset + n and bind index n + 1.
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

/** DAO for table "DYNAMIC_COMMENT_BEAN". */
public class DynamicCommentBeanDao extends AbstractDao<DynamicCommentBean, Long> {

    public static final String TABLENAME = "DYNAMIC_COMMENT_BEAN";

    /** Properties of entity DynamicCommentBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * These ordinals fix the order shared by createTable, both bindValues and readEntity, so a
         * new field needs the same ordinal in each of them.
         */
        public final static Property Comment_mark = new Property(0, Long.class, "comment_mark", true, "COMMENT_MARK");
        public final static Property Comment_id = new Property(1, Long.class, "comment_id", false, "COMMENT_ID");
        public final static Property Feed_mark = new Property(2, Long.class, "feed_mark", false, "FEED_MARK");
        public final static Property User_id = new Property(3, Long.class, "user_id", false, "USER_ID");
        /**
         * Primitive types mark columns that are NOT NULL and are always bound.
         */
        public final static Property Pid = new Property(4, long.class, "pid", false, "PID");
        public final static Property Reply_id = new Property(5, long.class, "reply_id", false, "REPLY_ID");
        public final static Property Reply_to_user_id = new Property(6, long.class, "reply_to_user_id", false, "REPLY_TO_USER_ID");
        public final static Property Comment_content = new Property(7, String.class, "comment_content", false, "COMMENT_CONTENT");
        public final static Property Created_at = new Property(8, String.class, "created_at", false, "CREATED_AT");
        public final static Property City = new Property(9, String.class, "city", false, "CITY");
        public final static Property Reply_count = new Property(10, int.class, "reply_count", false, "REPLY_COUNT");
        public final static Property State = new Property(11, int.class, "state", false, "STATE");
        public final static Property Pinned = new Property(12, boolean.class, "pinned", false, "PINNED");
        public final static Property ErrorMsg = new Property(13, String.class, "errorMsg", false, "ERROR_MSG");
        /**
         * This is typed String although the entity field is a UserInfoBean, because the column
         * holds the converter's text.
         */
        public final static Property CommentUser = new Property(14, String.class, "commentUser", false, "COMMENT_USER");
        public final static Property ReplyUser = new Property(15, String.class, "replyUser", false, "REPLY_USER");
        public final static Property Replys = new Property(16, String.class, "replys", false, "REPLYS");
    }

    /**
     * The converters receive full generic types from TypeToken subclasses, since erasure would
     * drop List's element type DynamicCommentBean.
     */
    private final GsonPropertyConverter<UserInfoBean> commentUserConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    private final GsonPropertyConverter<UserInfoBean> replyUserConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    private final GsonPropertyConverter<List<DynamicCommentBean>> replysConverter = new GsonPropertyConverter<>(new TypeToken<List<DynamicCommentBean>>() {}.getType());

    public DynamicCommentBeanDao(DaoConfig config) {
        super(config);
    }

    public DynamicCommentBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns for primitive fields are NOT NULL and those for boxed or object fields are
        // nullable. COMMENT_MARK, as INTEGER PRIMARY KEY, is the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC_COMMENT_BEAN\" (" +
                "\"COMMENT_MARK\" INTEGER PRIMARY KEY," + // 0: comment_mark
                "\"COMMENT_ID\" INTEGER," + // 1: comment_id
                "\"FEED_MARK\" INTEGER," + // 2: feed_mark
                "\"USER_ID\" INTEGER," + // 3: user_id
                "\"PID\" INTEGER NOT NULL," + // 4: pid
                "\"REPLY_ID\" INTEGER NOT NULL," + // 5: reply_id
                "\"REPLY_TO_USER_ID\" INTEGER NOT NULL," + // 6: reply_to_user_id
                "\"COMMENT_CONTENT\" TEXT," + // 7: comment_content
                "\"CREATED_AT\" TEXT," + // 8: created_at
                "\"CITY\" TEXT," + // 9: city
                "\"REPLY_COUNT\" INTEGER NOT NULL," + // 10: reply_count
                "\"STATE\" INTEGER NOT NULL," + // 11: state
                "\"PINNED\" INTEGER NOT NULL," + // 12: pinned
                "\"ERROR_MSG\" TEXT," + // 13: errorMsg
                "\"COMMENT_USER\" TEXT," + // 14: commentUser
                "\"REPLY_USER\" TEXT," + // 15: replyUser
                "\"REPLYS\" TEXT );"); // 16: replys
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping loses every stored comment; ifExists avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC_COMMENT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DynamicCommentBean entity) {
        // Cleared first so that a skipped null field binds as NULL, not as the value left by the
        // last entity bound to this reused statement.
        stmt.clearBindings();
 
        Long comment_mark = entity.getComment_mark();
        if (comment_mark != null) {
            // Bind indexes are 1-based: property ordinal 0 binds at index 1.
            stmt.bindLong(1, comment_mark);
        }
 
        Long comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindLong(2, comment_id);
        }
 
        Long feed_mark = entity.getFeed_mark();
        if (feed_mark != null) {
            stmt.bindLong(3, feed_mark);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(4, user_id);
        }
        // Primitives are bound without a null check, matching their NOT NULL columns.
        stmt.bindLong(5, entity.getPid());
        stmt.bindLong(6, entity.getReply_id());
        stmt.bindLong(7, entity.getReply_to_user_id());
 
        String comment_content = entity.getComment_content();
        if (comment_content != null) {
            stmt.bindString(8, comment_content);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(9, created_at);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }
        stmt.bindLong(11, entity.getReply_count());
        stmt.bindLong(12, entity.getState());
        // SQLite has no boolean type, so pinned is stored as 1 or 0.
        stmt.bindLong(13, entity.getPinned() ? 1L : 0L);
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(14, errorMsg);
        }
 
        UserInfoBean commentUser = entity.getCommentUser();
        if (commentUser != null) {
            // The user is stored as the converter's text; a null user leaves the column NULL,
            // which readEntity turns back into null.
            stmt.bindString(15, commentUserConverter.convertToDatabaseValue(commentUser));
        }
 
        UserInfoBean replyUser = entity.getReplyUser();
        if (replyUser != null) {
            stmt.bindString(16, replyUserConverter.convertToDatabaseValue(replyUser));
        }
 
        List<DynamicCommentBean> replys = entity.getReplys();
        if (replys != null) {
            // The whole reply list, including any replies nested inside it, goes into one text
            // column at index 17, ordinal 16.
            stmt.bindString(17, replysConverter.convertToDatabaseValue(replys));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DynamicCommentBean entity) {
        // Same binding as the DatabaseStatement version above, for a raw Android SQLiteStatement;
        // a change to one must be made in the other.
        stmt.clearBindings();
 
        Long comment_mark = entity.getComment_mark();
        if (comment_mark != null) {
            stmt.bindLong(1, comment_mark);
        }
 
        Long comment_id = entity.getComment_id();
        if (comment_id != null) {
            stmt.bindLong(2, comment_id);
        }
 
        Long feed_mark = entity.getFeed_mark();
        if (feed_mark != null) {
            stmt.bindLong(3, feed_mark);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(4, user_id);
        }
        stmt.bindLong(5, entity.getPid());
        stmt.bindLong(6, entity.getReply_id());
        stmt.bindLong(7, entity.getReply_to_user_id());
 
        String comment_content = entity.getComment_content();
        if (comment_content != null) {
            stmt.bindString(8, comment_content);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(9, created_at);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(10, city);
        }
        stmt.bindLong(11, entity.getReply_count());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getPinned() ? 1L : 0L);
 
        String errorMsg = entity.getErrorMsg();
        if (errorMsg != null) {
            stmt.bindString(14, errorMsg);
        }
 
        UserInfoBean commentUser = entity.getCommentUser();
        if (commentUser != null) {
            stmt.bindString(15, commentUserConverter.convertToDatabaseValue(commentUser));
        }
 
        UserInfoBean replyUser = entity.getReplyUser();
        if (replyUser != null) {
            stmt.bindString(16, replyUserConverter.convertToDatabaseValue(replyUser));
        }
 
        List<DynamicCommentBean> replys = entity.getReplys();
        if (replys != null) {
            stmt.bindString(17, replysConverter.convertToDatabaseValue(replys));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset + 0 is read, giving null for a NULL comment_mark.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DynamicCommentBean readEntity(Cursor cursor, int offset) {
        // Builds an empty bean and fills it through the overload below, so the column mapping is
        // written only once for reads.
        DynamicCommentBean entity = new DynamicCommentBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DynamicCommentBean entity, int offset) {
        // Boxed fields check isNull first, because getLong returns a primitive and cannot express
        // NULL.
        entity.setComment_mark(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setComment_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFeed_mark(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        // NOT NULL columns are read directly.
        entity.setPid(cursor.getLong(offset + 4));
        entity.setReply_id(cursor.getLong(offset + 5));
        entity.setReply_to_user_id(cursor.getLong(offset + 6));
        entity.setComment_content(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreated_at(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCity(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setReply_count(cursor.getInt(offset + 10));
        entity.setState(cursor.getInt(offset + 11));
        // Any nonzero stored value reads as true; bindValues writes only 1 or 0.
        entity.setPinned(cursor.getShort(offset + 12) != 0);
        entity.setErrorMsg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Each text column is parsed by the converter matching its field; a NULL column yields
        // null without calling the converter.
        entity.setCommentUser(cursor.isNull(offset + 14) ? null : commentUserConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setReplyUser(cursor.isNull(offset + 15) ? null : replyUserConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setReplys(cursor.isNull(offset + 16) ? null : replysConverter.convertToEntityProperty(cursor.getString(offset + 16)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DynamicCommentBean entity, long rowId) {
        // After an insert, greenDAO hands over the new row id, which for this INTEGER PRIMARY KEY
        // column is comment_mark itself. A comment inserted with a null mark thereby gets one, for
        // example 42 when SQLite picks the row after 41.
        entity.setComment_mark(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DynamicCommentBean entity) {
        if(entity != null) {
            // The key greenDAO uses for its identity scope and for update and delete by key is
            // comment_mark, not comment_id.
            return entity.getComment_mark();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DynamicCommentBean entity) {
        // A null entity throws here; a null comment_mark means the entity has no row key yet, so
        // greenDAO's save inserts it rather than updating.
        return entity.getComment_mark() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities from them.
        return true;
    }
    
}
