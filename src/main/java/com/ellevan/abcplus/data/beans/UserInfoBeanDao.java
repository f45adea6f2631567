/*
 * Stores UserInfoBean rows in SQLite through greenDAO's AbstractDao, with user_id as an INTEGER
 * PRIMARY KEY and 22 further columns. Plain strings, ints and booleans map to TEXT and INTEGER
 * columns, while the eight nested values (avatar, bg, verified, vip, currency, wallet, extra,
 * tags) are turned into TEXT by per-field GsonPropertyConverter instances and decoded again on
 * read. The base class calls bindValues for writes, readKey and readEntity for reads, and
 * updateKeyAfterInsert after an insert. Three things must stay aligned for every column: the
 * Property ordinal, the bind index (ordinal plus one) and the cursor offset (offset plus ordinal).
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
import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.beans.vip.MineVipBean;
import com.evratix.baseproject.base.ImageBean;

/** DAO for table "USER_INFO_BEAN". */
public class UserInfoBeanDao extends AbstractDao<UserInfoBean, Long> {

    public static final String TABLENAME = "USER_INFO_BEAN";

    /** Properties of entity UserInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinal 0 is offset + 0 on read and parameter 1 on bind; "USER_ID" is also the column
         * createTable declares as the primary key.
         */
        public final static Property User_id = new Property(0, Long.class, "user_id", true, "USER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Sex = new Property(4, int.class, "sex", false, "SEX");
        public final static Property Intro = new Property(5, String.class, "intro", false, "INTRO");
        public final static Property Location = new Property(6, String.class, "location", false, "LOCATION");
        public final static Property City = new Property(7, String.class, "city", false, "CITY");
        /**
         * Declared as String because the column holds the converter's text form of an ImageBean,
         * not the object itself; the same holds for ordinals 9 to 15.
         */
        public final static Property Avatar = new Property(8, String.class, "avatar", false, "AVATAR");
        public final static Property Bg = new Property(9, String.class, "bg", false, "BG");
        public final static Property Verified = new Property(10, String.class, "verified", false, "VERIFIED");
        public final static Property Vip = new Property(11, String.class, "vip", false, "VIP");
        public final static Property Currency = new Property(12, String.class, "currency", false, "CURRENCY");
        public final static Property Wallet = new Property(13, String.class, "wallet", false, "WALLET");
        public final static Property Extra = new Property(14, String.class, "extra", false, "EXTRA");
        public final static Property Tags = new Property(15, String.class, "tags", false, "TAGS");
        /**
         * Ordinals 16 to 20 are booleans kept as 1 or 0 in INTEGER NOT NULL columns.
         */
        public final static Property Follower = new Property(16, boolean.class, "follower", false, "FOLLOWER");
        public final static Property Following = new Property(17, boolean.class, "following", false, "FOLLOWING");
        public final static Property Blacked = new Property(18, boolean.class, "blacked", false, "BLACKED");
        public final static Property Disabled = new Property(19, boolean.class, "disabled", false, "DISABLED");
        public final static Property Has_deleted = new Property(20, boolean.class, "has_deleted", false, "HAS_DELETED");
        public final static Property Invite_code = new Property(21, String.class, "invite_code", false, "INVITE_CODE");
        /**
         * The last ordinal is 22; updated_at, inviter and commodities_count of UserInfoBean have
         * no property or column here.
         */
        public final static Property Created_at = new Property(22, String.class, "created_at", false, "CREATED_AT");
    }

    /**
     * Each converter is built with the Gson type of its field; TypeToken keeps generic types such
     * as List<UserTagBean> at runtime, which a plain class literal could not express.
     */
    private final GsonPropertyConverter<ImageBean> avatarConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());
    private final GsonPropertyConverter<ImageBean> bgConverter = new GsonPropertyConverter<>(new TypeToken<ImageBean>() {}.getType());
    private final GsonPropertyConverter<VerifiedBean> verifiedConverter = new GsonPropertyConverter<>(new TypeToken<VerifiedBean>() {}.getType());
    private final GsonPropertyConverter<MineVipBean> vipConverter = new GsonPropertyConverter<>(new TypeToken<MineVipBean>() {}.getType());
    private final GsonPropertyConverter<IntegrationBean> currencyConverter = new GsonPropertyConverter<>(new TypeToken<IntegrationBean>() {}.getType());
    private final GsonPropertyConverter<WalletBean> walletConverter = new GsonPropertyConverter<>(new TypeToken<WalletBean>() {}.getType());
    private final GsonPropertyConverter<UserInfoBean.ExtraBean> extraConverter = new GsonPropertyConverter<>(new TypeToken<UserInfoBean.ExtraBean>() {}.getType());
    private final GsonPropertyConverter<List<UserTagBean>> tagsConverter = new GsonPropertyConverter<>(new TypeToken<List<UserTagBean>>() {}.getType());

    public UserInfoBeanDao(DaoConfig config) {
        super(config);
    }

    public UserInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as is, and its columns are not compared
        // with this definition.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL appears only on columns backed by primitive fields, which always have a value;
        // the key column accepts a missing value on insert, letting SQLite pick the rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_BEAN\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY," + // 0: user_id
                "\"NAME\" TEXT," + // 1: name
                "\"PHONE\" TEXT," + // 2: phone
                "\"EMAIL\" TEXT," + // 3: email
                "\"SEX\" INTEGER NOT NULL," + // 4: sex
                "\"INTRO\" TEXT," + // 5: intro
                "\"LOCATION\" TEXT," + // 6: location
                "\"CITY\" TEXT," + // 7: city
                "\"AVATAR\" TEXT," + // 8: avatar
                "\"BG\" TEXT," + // 9: bg
                "\"VERIFIED\" TEXT," + // 10: verified
                "\"VIP\" TEXT," + // 11: vip
                "\"CURRENCY\" TEXT," + // 12: currency
                "\"WALLET\" TEXT," + // 13: wallet
                "\"EXTRA\" TEXT," + // 14: extra
                "\"TAGS\" TEXT," + // 15: tags
                "\"FOLLOWER\" INTEGER NOT NULL," + // 16: follower
                "\"FOLLOWING\" INTEGER NOT NULL," + // 17: following
                "\"BLACKED\" INTEGER NOT NULL," + // 18: blacked
                "\"DISABLED\" INTEGER NOT NULL," + // 19: disabled
                "\"HAS_DELETED\" INTEGER NOT NULL," + // 20: has_deleted
                "\"INVITE_CODE\" TEXT," + // 21: invite_code
                "\"CREATED_AT\" TEXT );"); // 22: created_at
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true avoids an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfoBean entity) {
        // The statement is reused between entities; without clearing, a null field would keep the
        // value bound for the previous user.
        stmt.clearBindings();
 
        Long user_id = entity.getUser_id();
        // A null user_id leaves parameter 1 NULL, so SQLite assigns the key and
        // updateKeyAfterInsert copies it back.
        if (user_id != null) {
            stmt.bindLong(1, user_id);
        }
 
        // Optional strings are bound only when non-null; a skipped bind leaves the parameter NULL
        // after clearBindings.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }
        // sex is a primitive int and the column is NOT NULL, so it is bound every time with no
        // null check.
        stmt.bindLong(5, entity.getSex());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(6, intro);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
 
        // Nested objects are bound only when present; the converter output goes in as text, and a
        // null field leaves the column NULL.
        ImageBean avatar = entity.getAvatar();
        if (avatar != null) {
            // Parameter 9 is ordinal 8 plus one; readEntity reads the same column at offset + 8.
            stmt.bindString(9, avatarConverter.convertToDatabaseValue(avatar));
        }
 
        ImageBean bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(10, bgConverter.convertToDatabaseValue(bg));
        }
 
        VerifiedBean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindString(11, verifiedConverter.convertToDatabaseValue(verified));
        }
 
        MineVipBean vip = entity.getVip();
        if (vip != null) {
            stmt.bindString(12, vipConverter.convertToDatabaseValue(vip));
        }
 
        IntegrationBean currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(13, currencyConverter.convertToDatabaseValue(currency));
        }
 
        WalletBean wallet = entity.getWallet();
        if (wallet != null) {
            stmt.bindString(14, walletConverter.convertToDatabaseValue(wallet));
        }
 
        UserInfoBean.ExtraBean extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(15, extraConverter.convertToDatabaseValue(extra));
        }
 
        // The whole tag list becomes one text value in parameter 16.
        List<UserTagBean> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(16, tagsConverter.convertToDatabaseValue(tags));
        }
        // Booleans bind as 1L or 0L to fill the INTEGER NOT NULL columns, and readEntity treats
        // any nonzero value as true.
        stmt.bindLong(17, entity.isFollower() ? 1L : 0L);
        stmt.bindLong(18, entity.isFollowing() ? 1L : 0L);
        stmt.bindLong(19, entity.getBlacked() ? 1L : 0L);
        stmt.bindLong(20, entity.isDisabled() ? 1L : 0L);
        stmt.bindLong(21, entity.getHas_deleted() ? 1L : 0L);
 
        String invite_code = entity.getInvite_code();
        if (invite_code != null) {
            // invite_code is parameter 22 for ordinal 21; a null code is stored as NULL.
            stmt.bindString(22, invite_code);
        }
 
        // Parameter 23 is the last one; updated_at has no column, so it is never bound.
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(23, created_at);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfoBean entity) {
        // Same field-by-field binding as the DatabaseStatement overload, for a raw
        // SQLiteStatement; a change to one must be repeated in the other.
        stmt.clearBindings();
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(1, user_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }
        stmt.bindLong(5, entity.getSex());
 
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(6, intro);
        }
 
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(7, location);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(8, city);
        }
 
        ImageBean avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(9, avatarConverter.convertToDatabaseValue(avatar));
        }
 
        ImageBean bg = entity.getBg();
        if (bg != null) {
            stmt.bindString(10, bgConverter.convertToDatabaseValue(bg));
        }
 
        VerifiedBean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindString(11, verifiedConverter.convertToDatabaseValue(verified));
        }
 
        MineVipBean vip = entity.getVip();
        if (vip != null) {
            stmt.bindString(12, vipConverter.convertToDatabaseValue(vip));
        }
 
        IntegrationBean currency = entity.getCurrency();
        if (currency != null) {
            stmt.bindString(13, currencyConverter.convertToDatabaseValue(currency));
        }
 
        WalletBean wallet = entity.getWallet();
        if (wallet != null) {
            stmt.bindString(14, walletConverter.convertToDatabaseValue(wallet));
        }
 
        UserInfoBean.ExtraBean extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(15, extraConverter.convertToDatabaseValue(extra));
        }
 
        List<UserTagBean> tags = entity.getTags();
        if (tags != null) {
            stmt.bindString(16, tagsConverter.convertToDatabaseValue(tags));
        }
        stmt.bindLong(17, entity.isFollower() ? 1L : 0L);
        stmt.bindLong(18, entity.isFollowing() ? 1L : 0L);
        stmt.bindLong(19, entity.getBlacked() ? 1L : 0L);
        stmt.bindLong(20, entity.isDisabled() ? 1L : 0L);
        stmt.bindLong(21, entity.getHas_deleted() ? 1L : 0L);
 
        String invite_code = entity.getInvite_code();
        if (invite_code != null) {
            stmt.bindString(22, invite_code);
        }
 
        String created_at = entity.getCreated_at();
        if (created_at != null) {
            stmt.bindString(23, created_at);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than going through getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public UserInfoBean readEntity(Cursor cursor, int offset) {
        // Starts from the no-argument constructor and delegates, so the column-to-field mapping is
        // written only once.
        UserInfoBean entity = new UserInfoBean();
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfoBean entity, int offset) {
        // Each read uses offset plus the Property ordinal; offset is where this entity's columns
        // begin in the cursor, which is above 0 for joined queries.
        entity.setUser_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Strings read as null when the column is NULL, matching the skipped binds in bindValues.
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // No null check, since SEX is NOT NULL and always bound.
        entity.setSex(cursor.getInt(offset + 4));
        entity.setIntro(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The converter turns the stored text back into an ImageBean; a NULL column skips the
        // converter and sets null.
        entity.setAvatar(cursor.isNull(offset + 8) ? null : avatarConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setBg(cursor.isNull(offset + 9) ? null : bgConverter.convertToEntityProperty(cursor.getString(offset + 9)));
        entity.setVerified(cursor.isNull(offset + 10) ? null : verifiedConverter.convertToEntityProperty(cursor.getString(offset + 10)));
        entity.setVip(cursor.isNull(offset + 11) ? null : vipConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setCurrency(cursor.isNull(offset + 12) ? null : currencyConverter.convertToEntityProperty(cursor.getString(offset + 12)));
        entity.setWallet(cursor.isNull(offset + 13) ? null : walletConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setExtra(cursor.isNull(offset + 14) ? null : extraConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        // Tags come back as one decoded list from ordinal 15; a NULL column gives a null list, not
        // an empty one.
        entity.setTags(cursor.isNull(offset + 15) ? null : tagsConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        // Stored as 1 or 0; getShort != 0 maps 1 to true and 0 to false.
        entity.setFollower(cursor.getShort(offset + 16) != 0);
        entity.setFollowing(cursor.getShort(offset + 17) != 0);
        // BLACKED is written from getBlacked and read back through setBlacked, so isBlacked and
        // getBlacked agree after a load.
        entity.setBlacked(cursor.getShort(offset + 18) != 0);
        entity.setDisabled(cursor.getShort(offset + 19) != 0);
        entity.setHas_deleted(cursor.getShort(offset + 20) != 0);
        entity.setInvite_code(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        // Fields without a column (updated_at, inviter, commodities_count) are not touched here,
        // so an existing entity keeps whatever they held before, and a new one has null or 0.
        entity.setCreated_at(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(UserInfoBean entity, long rowId) {
        // rowId equals the user_id column because an INTEGER PRIMARY KEY is SQLite's rowid; for a
        // bound user_id it is that same value.
        entity.setUser_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(UserInfoBean entity) {
        if(entity != null) {
            // Null for a user with no id as well as for a null entity.
            return entity.getUser_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfoBean entity) {
        // Dereferences the entity, so a null argument is not allowed here, unlike getKey.
        return entity.getUser_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
