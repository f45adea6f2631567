/*
 * Models a user profile as received from the server and passes it between Android components as a
 * Parcelable built on BaseListBean. writeToParcel writes the superclass part first and then every
 * field in one fixed order, and the Parcel constructor reads them back in exactly that order.
 * UserInfoBeanDao keeps a subset of the fields in SQLite, turning the nested objects into text
 * through its converters. current_blocked is transient and is neither parceled nor stored, so it
 * lives only in the instance that set it.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.integration.IntegrationBean;
import com.ellevan.abcplus.data.beans.vip.MineVipBean;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server returns it; the signed-in user is also kept in the UserInfoBean table.
 */
public class UserInfoBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it can be null; the DAO uses it as the primary key and binds nothing when it is
     * null.
     */
    private Long user_id;
    private String name;
    private String phone;
    private String email;
    /**
     * Primitive, so it defaults to 0 and is always written to the DAO's SEX column, which is NOT
     * NULL.
     */
    private int sex;
    private String intro;
    private String location;
    private String city;
    private ImageBean avatar;
    private ImageBean bg;
    private VerifiedBean verified;
    private MineVipBean vip;
    private IntegrationBean currency;
    private WalletBean wallet;
    private UserInfoBean.ExtraBean extra;
    /**
     * UserInfoBeanDao keeps this list as one TEXT column through its tags converter, and the
     * parcel carries it with writeValue.
     */
    private List<UserTagBean> tags;
    private boolean follower;
    private boolean following;
    /**
     * Exposed through both getBlacked and isBlacked, which return this same field; the DAO binds
     * it through getBlacked.
     */
    private boolean blacked;
    private boolean disabled;
    private boolean has_deleted;
    private String invite_code;
    /** 填过邀请码的用户为 1 */
    private int inviter;
    /**
     * created_at has a DAO column, but updated_at, inviter and commodities_count do not, so a user
     * built fresh from a table row has null or 0 in those three.
     */
    private String created_at;
    private String updated_at;
    /** How many goods the user has on sale. */
    private int commodities_count;

    public UserInfoBean() {
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public ImageBean getBg() {
        return bg;
    }

    public void setBg(ImageBean bg) {
        this.bg = bg;
    }

    public VerifiedBean getVerified() {
        return verified;
    }

    public void setVerified(VerifiedBean verified) {
        this.verified = verified;
    }

    public MineVipBean getVip() {
        return vip;
    }

    public void setVip(MineVipBean vip) {
        this.vip = vip;
    }

    public IntegrationBean getCurrency() {
        return currency;
    }

    public void setCurrency(IntegrationBean currency) {
        this.currency = currency;
    }

    public WalletBean getWallet() {
        return wallet;
    }

    public void setWallet(WalletBean wallet) {
        this.wallet = wallet;
    }

    public UserInfoBean.ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(UserInfoBean.ExtraBean extra) {
        this.extra = extra;
    }

    public List<UserTagBean> getTags() {
        return tags;
    }

    public void setTags(List<UserTagBean> tags) {
        this.tags = tags;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    /**
     * Same value as isBlacked; UserInfoBeanDao calls this one when binding the BLACKED column.
     */
    public boolean getBlacked() {
        return blacked;
    }

    public boolean isBlacked() {
        return blacked;
    }

    public void setBlacked(boolean blacked) {
        this.blacked = blacked;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Read by UserInfoBeanDao for the HAS_DELETED column, stored as 1 or 0.
     */
    public boolean getHas_deleted() {
        return has_deleted;
    }

    public void setHas_deleted(boolean has_deleted) {
        this.has_deleted = has_deleted;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public int getInviter() {
        return inviter;
    }

    public void setInviter(int inviter) {
        this.inviter = inviter;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getCommodities_count() {
        return commodities_count;
    }

    public void setCommodities_count(int commodities_count) {
        this.commodities_count = commodities_count;
    }

    public UserInfoBean(String name) {
        this.name = name;
    }

    /**
     * The long user_id is boxed into the Long field, so users built here always have a non-null
     * key.
     */
    public UserInfoBean(long user_id, String name) {
        this.user_id = user_id;
        this.name = name;
    }

    /** Blocked by the signed-in user in this session; not stored. */
    private transient boolean current_blocked;

    /**
     * Returns false on any copy made by parceling, by Java serialization or by loading from
     * UserInfoBeanDao, since none of them carries this field.
     */
    public boolean isCurrentBlocked() {
        return current_blocked;
    }

    public void setCurrentBlocked(boolean currentBlocked) {
        this.current_blocked = currentBlocked;
    }

    /** Counts shown on the user's pages. */
    public static class ExtraBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The whole ExtraBean travels as one value: a TEXT column through the DAO's extra
         * converter, and writeValue in the parcel.
         */
        private int likes_count;
        private int be_reward_count;
        private int followers_count;

        /**
         * followers_count has a getter but no setter, so code in this class never changes it after
         * construction; it stays 0 unless a deserializer fills the field.
         */
        public int getFollowers_count() {
            return followers_count;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public void setLikes_count(int likes_count) {
            this.likes_count = likes_count;
        }

        public int getBe_reward_count() {
            return be_reward_count;
        }

        public void setBe_reward_count(int be_reward_count) {
            this.be_reward_count = be_reward_count;
        }
    }

    /**
     * Returns 0, marking the parcel as holding no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first; the Parcel constructor calls super(in) first so
        // it reads them back from the same place.
        super.writeToParcel(dest, flags);
        // writeValue rather than writeLong so that a null user_id survives the trip; readValue
        // returns it as a Long or null.
        dest.writeValue(user_id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeInt(sex);
        dest.writeString(intro);
        dest.writeString(location);
        dest.writeString(city);
        // writeValue writes a type tag before each nested object and handles null, which is why
        // the reads pass a class loader and cast the result.
        dest.writeValue(avatar);
        dest.writeValue(bg);
        dest.writeValue(verified);
        dest.writeValue(vip);
        dest.writeValue(currency);
        dest.writeValue(wallet);
        dest.writeValue(extra);
        dest.writeValue(tags);
        // Booleans go as one byte each, 1 for true and 0 for false; the reads turn any nonzero
        // byte back into true.
        dest.writeByte((byte) (follower ? 1 : 0));
        dest.writeByte((byte) (following ? 1 : 0));
        dest.writeByte((byte) (blacked ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeByte((byte) (has_deleted ? 1 : 0));
        dest.writeString(invite_code);
        // inviter and commodities_count travel in the parcel even though the DAO has no columns
        // for them.
        dest.writeInt(inviter);
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeInt(commodities_count);
    }

    @SuppressWarnings("unchecked")
    protected UserInfoBean(Parcel in) {
        super(in);
        // Each read must match the write at the same position; a new field has to go into both
        // methods in the same slot, or every later field shifts.
        user_id = (Long) in.readValue(UserInfoBean.class.getClassLoader());
        name = in.readString();
        phone = in.readString();
        email = in.readString();
        sex = in.readInt();
        intro = in.readString();
        location = in.readString();
        city = in.readString();
        // The class loader of UserInfoBean lets readValue find app classes such as ImageBean; the
        // casts rely on writeToParcel having put these types here.
        avatar = (ImageBean) in.readValue(UserInfoBean.class.getClassLoader());
        bg = (ImageBean) in.readValue(UserInfoBean.class.getClassLoader());
        verified = (VerifiedBean) in.readValue(UserInfoBean.class.getClassLoader());
        vip = (MineVipBean) in.readValue(UserInfoBean.class.getClassLoader());
        currency = (IntegrationBean) in.readValue(UserInfoBean.class.getClassLoader());
        wallet = (WalletBean) in.readValue(UserInfoBean.class.getClassLoader());
        extra = (UserInfoBean.ExtraBean) in.readValue(UserInfoBean.class.getClassLoader());
        // Unchecked cast: the list comes back holding whatever element types were written.
        tags = (List<UserTagBean>) in.readValue(UserInfoBean.class.getClassLoader());
        follower = in.readByte() != 0;
        following = in.readByte() != 0;
        blacked = in.readByte() != 0;
        disabled = in.readByte() != 0;
        has_deleted = in.readByte() != 0;
        invite_code = in.readString();
        inviter = in.readInt();
        created_at = in.readString();
        updated_at = in.readString();
        commodities_count = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild a UserInfoBean from a parcel and to allocate arrays of it.
     */
    public static final Creator<UserInfoBean> CREATOR = new Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
