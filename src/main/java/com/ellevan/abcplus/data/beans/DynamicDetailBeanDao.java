/*
 * Maps DynamicDetailBean objects to rows of one SQLite table through greenDAO's AbstractDao, which
 * calls the bind, read and key methods here during inserts, updates and queries. One ordinal per
 * field ties everything together: a Properties entry with ordinal n is column n in createTable,
 * SQL parameter n+1 in both bindValues methods, and cursor position offset+n in readEntity.
 * Numbers and strings are stored as they are, and booleans as 0 or 1. Nested objects and lists go
 * through a per-field GsonPropertyConverter into a TEXT column and come back through the same
 * converter on read. Adding, removing or reordering a column means changing Properties,
 * createTable, both bindValues methods and readEntity together.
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
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean;
import com.ellevan.abcplus.data.beans.infomation.InfoBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.qa.QABean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.bumptech.glide.load.model.GlideUrl;
import com.evratix.baseproject.base.ImageBean;

/** DAO for table "DYNAMIC_DETAIL_BEAN". */
public class DynamicDetailBeanDao extends AbstractDao<DynamicDetailBean, Long> {

    /**
     * Table name shared by createTable, dropTable and any raw SQL that targets this entity; the
     * SQL strings below repeat it literally rather than using this constant.
     */
    public static final String TABLENAME = "DYNAMIC_DETAIL_BEAN";

    /** Properties of entity DynamicDetailBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * The first argument is the ordinal used for cursor offsets and bind indexes, and the
         * fourth flags the primary key. Only Feed_mark passes true, which matches getKey, hasKey
         * and updateKeyAfterInsert all using feed_mark.
         */
        public final static Property Feed_mark = new Property(0, Long.class, "feed_mark", true, "FEED_MARK");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property User_id = new Property(2, Long.class, "user_id", false, "USER_ID");
        public final static Property Feed_content = new Property(3, String.class, "feed_content", false, "FEED_CONTENT");
        /**
         * Properties typed int.class or boolean.class line up with the NOT NULL columns in
         * createTable and are read without an isNull check. The Long.class and String.class
         * properties may hold NULL.
         */
        public final static Property Feed_from = new Property(4, int.class, "feed_from", false, "FEED_FROM");
        public final static Property Feed_digg_count = new Property(5, int.class, "feed_digg_count", false, "FEED_DIGG_COUNT");
        public final static Property Feed_view_count = new Property(6, int.class, "feed_view_count", false, "FEED_VIEW_COUNT");
        public final static Property Feed_comment_count = new Property(7, int.class, "feed_comment_count", false, "FEED_COMMENT_COUNT");
        public final static Property Feed_share_count = new Property(8, int.class, "feed_share_count", false, "FEED_SHARE_COUNT");
        public final static Property Hot = new Property(9, Long.class, "hot", false, "HOT");
        /**
         * Declared boolean but stored in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property Has_digg = new Property(10, boolean.class, "has_digg", false, "HAS_DIGG");
        public final static Property Has_collect = new Property(11, boolean.class, "has_collect", false, "HAS_COLLECT");
        public final static Property Adoption = new Property(12, boolean.class, "adoption", false, "ADOPTION");
        public final static Property Created_at = new Property(13, String.class, "created_at", false, "CREATED_AT");
        public final static Property Deleted_at = new Property(14, String.class, "deleted_at", false, "DELETED_AT");
        public final static Property City = new Property(15, String.class, "city", false, "CITY");
        public final static Property State = new Property(16, int.class, "state", false, "STATE");
        public final static Property Repostable_type = new Property(17, String.class, "repostable_type", false, "REPOSTABLE_TYPE");
        public final static Property Repostable_id = new Property(18, Long.class, "repostable_id", false, "REPOSTABLE_ID");
        /**
         * The Java name mLetter becomes column M_LETTER because each uppercase letter starts a new
         * underscore-separated word.
         */
        public final static Property MLetter = new Property(19, String.class, "mLetter", false, "M_LETTER");
        /**
         * From here on the properties are declared String.class because the column holds the
         * converter's text form, not the object type the entity getter returns.
         */
        public final static Property Images = new Property(20, String.class, "images", false, "IMAGES");
        public final static Property Video = new Property(21, String.class, "video", false, "VIDEO");
        public final static Property Paid_node = new Property(22, String.class, "paid_node", false, "PAID_NODE");
        public final static Property Topics = new Property(23, String.class, "topics", false, "TOPICS");
        public final static Property Categories = new Property(24, String.class, "categories", false, "CATEGORIES");
        public final static Property Comments = new Property(25, String.class, "comments", false, "COMMENTS");
        public final static Property UserInfoBean = new Property(26, String.class, "userInfoBean", false, "USER_INFO_BEAN");
        public final static Property Commodity = new Property(27, String.class, "commodity", false, "COMMODITY");
        public final static Property Knowledge = new Property(28, String.class, "knowledge", false, "KNOWLEDGE");
        public final static Property InfoBean = new Property(29, String.class, "infoBean", false, "INFO_BEAN");
        public final static Property ActivitiesBean = new Property(30, String.class, "activitiesBean", false, "ACTIVITIES_BEAN");
        public final static Property QaBean = new Property(31, String.class, "qaBean", false, "QA_BEAN");
        /**
         * The column name Q_ATOPIC_LIST_BEAN follows the same splitting rule as M_LETTER: the
         * lowercase q gets an underscore before the uppercase A, and "ATopic" stays one word.
         */
        public final static Property QATopicListBean = new Property(32, String.class, "qATopicListBean", false, "Q_ATOPIC_LIST_BEAN");
    }

    /**
     * Each converter is built once per DAO instance and reused for every row, both when binding in
     * bindValues and when reading in readEntity. The same instance serves both directions, so the
     * text a field is written as is parsed back with the same target type.
     */
    private final GsonPropertyConverter<Letter> mLetterConverter = new GsonPropertyConverter<>(new TypeToken<Letter>() {}.getType());
    /**
     * The anonymous TypeToken subclass keeps the full generic type List<ImageBean> at runtime. A
     * plain List.class would lose the element type to erasure, so the converter could not rebuild
     * ImageBean elements.
     */
    private final GsonPropertyConverter<List<ImageBean>> imagesConverter = new GsonPropertyConverter<>(new TypeToken<List<ImageBean>>() {}.getType());
    private final GsonPropertyConverter<DynamicDetailBean.Video> videoConverter = new GsonPropertyConverter<>(new TypeToken<DynamicDetailBean.Video>() {}.getType());
    private final GsonPropertyConverter<DynamicDetailBean.PaidNode> paid_nodeConverter = new GsonPropertyConverter<>(new TypeToken<DynamicDetailBean.PaidNode>() {}.getType());
    private final GsonPropertyConverter<List<CircleListBean>> topicsConverter = new GsonPropertyConverter<>(new TypeToken<List<CircleListBean>>() {}.getType());
    private final GsonPropertyConverter<List<FeedTypeBean>> categoriesConverter = new GsonPropertyConverter<>(new TypeToken<List<FeedTypeBean>>() {}.getType());
    private final GsonPropertyConverter<List<DynamicCommentBean>> commentsConverter = new GsonPropertyConverter<>(new TypeToken<List<DynamicCommentBean>>() {}.getType());
    private final GsonPropertyConverter<UserInfoBean> userInfoBeanConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean>() {}.getType());
    private final GsonPropertyConverter<GoodsBean> commodityConverter = new GsonPropertyConverter<>(new TypeToken<GoodsBean>() {}.getType());
    private final GsonPropertyConverter<KownledgeBean> knowledgeConverter = new GsonPropertyConverter<>(new TypeToken<KownledgeBean>() {}.getType());
    private final GsonPropertyConverter<InfoBean> infoBeanConverter = new GsonPropertyConverter<>(new TypeToken<InfoBean>() {}.getType());
    private final GsonPropertyConverter<ActivitiesBean> activitiesBeanConverter = new GsonPropertyConverter<>(new TypeToken<ActivitiesBean>() {}.getType());
    private final GsonPropertyConverter<QABean> qaBeanConverter = new GsonPropertyConverter<>(new TypeToken<QABean>() {}.getType());
    private final GsonPropertyConverter<QATopicListBean> qATopicListBeanConverter = new GsonPropertyConverter<>(new TypeToken<QATopicListBean>() {}.getType());

    /**
     * Used when the DAO runs without a session, for example by code that only needs table access.
     */
    public DynamicDetailBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to AbstractDao so this DAO can take part in that session's operations.
     */
    public DynamicDetailBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it does
        // nothing when the table is already present. With false it fails if the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FEED_MARK is declared INTEGER PRIMARY KEY, which SQLite treats as an alias for the
        // rowid. Inserting a row whose feed_mark is NULL therefore gets a new number from SQLite,
        // and updateKeyAfterInsert copies it back.
        db.execSQL("CREATE TABLE " + constraint + "\"DYNAMIC_DETAIL_BEAN\" (" +
                "\"FEED_MARK\" INTEGER PRIMARY KEY," + // 0: feed_mark
                "\"ID\" INTEGER," + // 1: id
                "\"USER_ID\" INTEGER," + // 2: user_id
                "\"FEED_CONTENT\" TEXT," + // 3: feed_content
                "\"FEED_FROM\" INTEGER NOT NULL," + // 4: feed_from
                "\"FEED_DIGG_COUNT\" INTEGER NOT NULL," + // 5: feed_digg_count
                "\"FEED_VIEW_COUNT\" INTEGER NOT NULL," + // 6: feed_view_count
                "\"FEED_COMMENT_COUNT\" INTEGER NOT NULL," + // 7: feed_comment_count
                "\"FEED_SHARE_COUNT\" INTEGER NOT NULL," + // 8: feed_share_count
                "\"HOT\" INTEGER," + // 9: hot
                "\"HAS_DIGG\" INTEGER NOT NULL," + // 10: has_digg
                "\"HAS_COLLECT\" INTEGER NOT NULL," + // 11: has_collect
                "\"ADOPTION\" INTEGER NOT NULL," + // 12: adoption
                "\"CREATED_AT\" TEXT," + // 13: created_at
                "\"DELETED_AT\" TEXT," + // 14: deleted_at
                "\"CITY\" TEXT," + // 15: city
                "\"STATE\" INTEGER NOT NULL," + // 16: state
                "\"REPOSTABLE_TYPE\" TEXT," + // 17: repostable_type
                "\"REPOSTABLE_ID\" INTEGER," + // 18: repostable_id
                "\"M_LETTER\" TEXT," + // 19: mLetter
                "\"IMAGES\" TEXT," + // 20: images
                "\"VIDEO\" TEXT," + // 21: video
                "\"PAID_NODE\" TEXT," + // 22: paid_node
                "\"TOPICS\" TEXT," + // 23: topics
                "\"CATEGORIES\" TEXT," + // 24: categories
                "\"COMMENTS\" TEXT," + // 25: comments
                "\"USER_INFO_BEAN\" TEXT," + // 26: userInfoBean
                "\"COMMODITY\" TEXT," + // 27: commodity
                "\"KNOWLEDGE\" TEXT," + // 28: knowledge
                "\"INFO_BEAN\" TEXT," + // 29: infoBean
                "\"ACTIVITIES_BEAN\" TEXT," + // 30: activitiesBean
                "\"QA_BEAN\" TEXT," + // 31: qaBean
                "\"Q_ATOPIC_LIST_BEAN\" TEXT );"); // 32: qATopicListBean
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw instead of
        // passing silently.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DYNAMIC_DETAIL_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DynamicDetailBean entity) {
        // Prepared statements are reused across rows, so old bindings are cleared first. A null
        // field is then skipped and its parameter stays NULL instead of holding the previous row's
        // value.
        stmt.clearBindings();
 
        // SQL parameters are 1-based, so each value is bound at its Properties ordinal plus one.
        // For example, feed_mark (ordinal 0) goes to index 1 and qATopicListBean (ordinal 32) to
        // index 33.
        Long feed_mark = entity.getFeed_mark();
        if (feed_mark != null) {
            stmt.bindLong(1, feed_mark);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(3, user_id);
        }
 
        String feed_content = entity.getFeed_content();
        if (feed_content != null) {
            stmt.bindString(4, feed_content);
        }
        // Primitive int getters cannot return null, so these are bound every time, which satisfies
        // the NOT NULL constraints on columns 4 to 8.
        stmt.bindLong(5, entity.getFeed_from());
        stmt.bindLong(6, entity.getFeed_digg_count());
        stmt.bindLong(7, entity.getFeed_view_count());
        stmt.bindLong(8, entity.getFeed_comment_count());
        stmt.bindLong(9, entity.getFeed_share_count());
 
        Long hot = entity.getHot();
        if (hot != null) {
            stmt.bindLong(10, hot);
        }
        // For example, getHas_digg() returning true binds 1L into HAS_DIGG, and readEntity turns
        // it back into true because 1 != 0.
        stmt.bindLong(11, entity.getHas_digg() ? 1L : 0L);
        stmt.bindLong(12, entity.isHas_collect() ? 1L : 0L);
        stmt.bindLong(13, entity.getAdoption() ? 1L : 0L);
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(14, created_at);
        }
 
        String deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindString(15, deleted_at);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
        // The state field is a primitive and is always bound, matching the NOT NULL on STATE.
        stmt.bindLong(17, entity.getState());
 
        String repostable_type = entity.getRepostable_type();
        if (repostable_type != null) {
            stmt.bindString(18, repostable_type);
        }
 
        Long repostable_id = entity.getRepostable_id();
        if (repostable_id != null) {
            stmt.bindLong(19, repostable_id);
        }
 
        // From here on each object field is turned into text by its converter before binding. A
        // null object leaves the TEXT column NULL, which readEntity reads back as null without
        // calling the converter.
        Letter mLetter = entity.getMLetter();
        if (mLetter != null) {
            stmt.bindString(20, mLetterConverter.convertToDatabaseValue(mLetter));
        }
 
        // An empty list is not null, so it still goes through imagesConverter and is stored as
        // text. Only a null list leaves IMAGES NULL.
        List<ImageBean> images = entity.getImages();
        if (images != null) {
            stmt.bindString(21, imagesConverter.convertToDatabaseValue(images));
        }
 
        DynamicDetailBean.Video video = entity.getVideo();
        if (video != null) {
            stmt.bindString(22, videoConverter.convertToDatabaseValue(video));
        }
 
        DynamicDetailBean.PaidNode paid_node = entity.getPaid_node();
        if (paid_node != null) {
            stmt.bindString(23, paid_nodeConverter.convertToDatabaseValue(paid_node));
        }
 
        List<CircleListBean> topics = entity.getTopics();
        if (topics != null) {
            stmt.bindString(24, topicsConverter.convertToDatabaseValue(topics));
        }
 
        List<FeedTypeBean> categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(25, categoriesConverter.convertToDatabaseValue(categories));
        }
 
        List<DynamicCommentBean> comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(26, commentsConverter.convertToDatabaseValue(comments));
        }
 
        UserInfoBean userInfoBean = entity.getUserInfoBean();
        if (userInfoBean != null) {
            stmt.bindString(27, userInfoBeanConverter.convertToDatabaseValue(userInfoBean));
        }
 
        GoodsBean commodity = entity.getCommodity();
        if (commodity != null) {
            stmt.bindString(28, commodityConverter.convertToDatabaseValue(commodity));
        }
 
        KownledgeBean knowledge = entity.getKnowledge();
        if (knowledge != null) {
            stmt.bindString(29, knowledgeConverter.convertToDatabaseValue(knowledge));
        }
 
        InfoBean infoBean = entity.getInfoBean();
        if (infoBean != null) {
            stmt.bindString(30, infoBeanConverter.convertToDatabaseValue(infoBean));
        }
 
        ActivitiesBean activitiesBean = entity.getActivitiesBean();
        if (activitiesBean != null) {
            stmt.bindString(31, activitiesBeanConverter.convertToDatabaseValue(activitiesBean));
        }
 
        QABean qaBean = entity.getQaBean();
        if (qaBean != null) {
            stmt.bindString(32, qaBeanConverter.convertToDatabaseValue(qaBean));
        }
 
        QATopicListBean qATopicListBean = entity.getQATopicListBean();
        if (qATopicListBean != null) {
            stmt.bindString(33, qATopicListBeanConverter.convertToDatabaseValue(qATopicListBean));
        }
    }

    /**
     * Same mapping as the DatabaseStatement version above, written against Android's
     * SQLiteStatement. The two must bind the same fields at the same indexes, or rows written
     * through one path will read back wrong.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DynamicDetailBean entity) {
        stmt.clearBindings();
 
        Long feed_mark = entity.getFeed_mark();
        if (feed_mark != null) {
            stmt.bindLong(1, feed_mark);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(3, user_id);
        }
 
        String feed_content = entity.getFeed_content();
        if (feed_content != null) {
            stmt.bindString(4, feed_content);
        }
        // As in the other overload, primitive counters and state are bound unconditionally.
        stmt.bindLong(5, entity.getFeed_from());
        stmt.bindLong(6, entity.getFeed_digg_count());
        stmt.bindLong(7, entity.getFeed_view_count());
        stmt.bindLong(8, entity.getFeed_comment_count());
        stmt.bindLong(9, entity.getFeed_share_count());
 
        Long hot = entity.getHot();
        if (hot != null) {
            stmt.bindLong(10, hot);
        }
        // The has_collect getter uses the is prefix while the other two use get; all three become
        // 1L or 0L.
        stmt.bindLong(11, entity.getHas_digg() ? 1L : 0L);
        stmt.bindLong(12, entity.isHas_collect() ? 1L : 0L);
        stmt.bindLong(13, entity.getAdoption() ? 1L : 0L);
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(14, created_at);
        }
 
        String deleted_at = entity.getDeleted_at();
        if (deleted_at != null) {
            stmt.bindString(15, deleted_at);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(16, city);
        }
        stmt.bindLong(17, entity.getState());
 
        String repostable_type = entity.getRepostable_type();
        if (repostable_type != null) {
            stmt.bindString(18, repostable_type);
        }
 
        Long repostable_id = entity.getRepostable_id();
        if (repostable_id != null) {
            stmt.bindLong(19, repostable_id);
        }
 
        // The converted fields follow the same null rule as above: the converter runs only for
        // non-null values.
        Letter mLetter = entity.getMLetter();
        if (mLetter != null) {
            stmt.bindString(20, mLetterConverter.convertToDatabaseValue(mLetter));
        }
 
        List<ImageBean> images = entity.getImages();
        if (images != null) {
            stmt.bindString(21, imagesConverter.convertToDatabaseValue(images));
        }
 
        DynamicDetailBean.Video video = entity.getVideo();
        if (video != null) {
            stmt.bindString(22, videoConverter.convertToDatabaseValue(video));
        }
 
        DynamicDetailBean.PaidNode paid_node = entity.getPaid_node();
        if (paid_node != null) {
            stmt.bindString(23, paid_nodeConverter.convertToDatabaseValue(paid_node));
        }
 
        List<CircleListBean> topics = entity.getTopics();
        if (topics != null) {
            stmt.bindString(24, topicsConverter.convertToDatabaseValue(topics));
        }
 
        List<FeedTypeBean> categories = entity.getCategories();
        if (categories != null) {
            stmt.bindString(25, categoriesConverter.convertToDatabaseValue(categories));
        }
 
        List<DynamicCommentBean> comments = entity.getComments();
        if (comments != null) {
            stmt.bindString(26, commentsConverter.convertToDatabaseValue(comments));
        }
 
        UserInfoBean userInfoBean = entity.getUserInfoBean();
        if (userInfoBean != null) {
            stmt.bindString(27, userInfoBeanConverter.convertToDatabaseValue(userInfoBean));
        }
 
        GoodsBean commodity = entity.getCommodity();
        if (commodity != null) {
            stmt.bindString(28, commodityConverter.convertToDatabaseValue(commodity));
        }
 
        KownledgeBean knowledge = entity.getKnowledge();
        if (knowledge != null) {
            stmt.bindString(29, knowledgeConverter.convertToDatabaseValue(knowledge));
        }
 
        InfoBean infoBean = entity.getInfoBean();
        if (infoBean != null) {
            stmt.bindString(30, infoBeanConverter.convertToDatabaseValue(infoBean));
        }
 
        ActivitiesBean activitiesBean = entity.getActivitiesBean();
        if (activitiesBean != null) {
            stmt.bindString(31, activitiesBeanConverter.convertToDatabaseValue(activitiesBean));
        }
 
        QABean qaBean = entity.getQaBean();
        if (qaBean != null) {
            stmt.bindString(32, qaBeanConverter.convertToDatabaseValue(qaBean));
        }
 
        QATopicListBean qATopicListBean = entity.getQATopicListBean();
        if (qATopicListBean != null) {
            stmt.bindString(33, qATopicListBeanConverter.convertToDatabaseValue(qATopicListBean));
        }
    }

    /**
     * offset is where this entity's columns start in the cursor row. It is 0 for a plain query but
     * larger when the row also carries other columns ahead of these.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL FEED_MARK gives a null key instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DynamicDetailBean readEntity(Cursor cursor, int offset) {
        // Builds a fresh bean and fills it with the three-argument readEntity, so the column
        // mapping lives in one place.
        DynamicDetailBean entity = new DynamicDetailBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DynamicDetailBean entity, int offset) {
        // Column offset+n feeds property n. With offset 0, FEED_MARK is read from position 0 and
        // Q_ATOPIC_LIST_BEAN from position 32. With offset 5, they come from 5 and 37.
        entity.setFeed_mark(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFeed_content(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No isNull check is needed because these columns are NOT NULL; getInt fills the primitive
        // setters directly.
        entity.setFeed_from(cursor.getInt(offset + 4));
        entity.setFeed_digg_count(cursor.getInt(offset + 5));
        entity.setFeed_view_count(cursor.getInt(offset + 6));
        entity.setFeed_comment_count(cursor.getInt(offset + 7));
        entity.setFeed_share_count(cursor.getInt(offset + 8));
        entity.setHot(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Booleans are read as short, and any nonzero value counts as true, so a stored 1 becomes
        // true and 0 becomes false.
        entity.setHas_digg(cursor.getShort(offset + 10) != 0);
        entity.setHas_collect(cursor.getShort(offset + 11) != 0);
        entity.setAdoption(cursor.getShort(offset + 12) != 0);
        entity.setCreated_at(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDeleted_at(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCity(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // STATE is NOT NULL, so it is read straight into the int field like the counters.
        entity.setState(cursor.getInt(offset + 16));
        entity.setRepostable_type(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setRepostable_id(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        // isNull is checked before the converter runs, so a NULL column becomes a null field and
        // the converter only ever sees stored text.
        entity.setMLetter(cursor.isNull(offset + 19) ? null : mLetterConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        // The list is rebuilt by imagesConverter using the List<ImageBean> type captured in its
        // TypeToken.
        entity.setImages(cursor.isNull(offset + 20) ? null : imagesConverter.convertToEntityProperty(cursor.getString(offset + 20)));
        entity.setVideo(cursor.isNull(offset + 21) ? null : videoConverter.convertToEntityProperty(cursor.getString(offset + 21)));
        entity.setPaid_node(cursor.isNull(offset + 22) ? null : paid_nodeConverter.convertToEntityProperty(cursor.getString(offset + 22)));
        entity.setTopics(cursor.isNull(offset + 23) ? null : topicsConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setCategories(cursor.isNull(offset + 24) ? null : categoriesConverter.convertToEntityProperty(cursor.getString(offset + 24)));
        entity.setComments(cursor.isNull(offset + 25) ? null : commentsConverter.convertToEntityProperty(cursor.getString(offset + 25)));
        entity.setUserInfoBean(cursor.isNull(offset + 26) ? null : userInfoBeanConverter.convertToEntityProperty(cursor.getString(offset + 26)));
        entity.setCommodity(cursor.isNull(offset + 27) ? null : commodityConverter.convertToEntityProperty(cursor.getString(offset + 27)));
        entity.setKnowledge(cursor.isNull(offset + 28) ? null : knowledgeConverter.convertToEntityProperty(cursor.getString(offset + 28)));
        entity.setInfoBean(cursor.isNull(offset + 29) ? null : infoBeanConverter.convertToEntityProperty(cursor.getString(offset + 29)));
        entity.setActivitiesBean(cursor.isNull(offset + 30) ? null : activitiesBeanConverter.convertToEntityProperty(cursor.getString(offset + 30)));
        entity.setQaBean(cursor.isNull(offset + 31) ? null : qaBeanConverter.convertToEntityProperty(cursor.getString(offset + 31)));
        entity.setQATopicListBean(cursor.isNull(offset + 32) ? null : qATopicListBeanConverter.convertToEntityProperty(cursor.getString(offset + 32)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DynamicDetailBean entity, long rowId) {
        // Because FEED_MARK aliases the rowid, the rowid SQLite returns for the insert is the
        // primary key. For example, inserting a bean with null feed_mark that SQLite stores as
        // rowid 42 leaves the bean with feed_mark 42.
        entity.setFeed_mark(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DynamicDetailBean entity) {
        // Returns null for a null entity instead of throwing, so callers may pass null to ask for
        // a key.
        if(entity != null) {
            return entity.getFeed_mark();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DynamicDetailBean entity) {
        // Dereferences entity without a null check, so callers must pass a real bean.
        // AbstractDao's save relies on this result to choose between update when a key is set and
        // insert when it is not.
        return entity.getFeed_mark() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that DynamicDetailBean instances can be changed after
        // creation, which is what updateKeyAfterInsert does when it writes the new key into the
        // bean.
        return true;
    }
    
}
