/*
 * Holds one activity record and carries it between Android components as a Parcel. Its scalar
 * fields, the nested ImageBean, UserInfoBean and ActivitiesCategoryBean, three counters and two
 * per-user flags are plain getter/setter state. writeToParcel and the Parcel constructor must
 * handle them in exactly the same order, after BaseListBean's own data. Android rebuilds an
 * instance through CREATOR, which calls the protected Parcel constructor.
 */
package com.ellevan.abcplus.data.beans.activities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.BaseListBean;
import com.evratix.baseproject.base.ImageBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An activity (event) users can join.
 */
public class ActivitiesBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private long id;
    private long user_id;
    private String title;
    private String content;
    private String date;
    private String area;
    private String address;
    /**
     * Latitude and longitude are kept as strings, so nothing here parses them or checks their
     * range; PublishActivityRequestBean holds them as Double instead.
     */
    private String latitude;
    private String longitude;
    private long expense;
    private ImageBean avatar;
    private UserInfoBean creator;
    private ActivitiesCategoryBean category;
    /**
     * The counters are plain ints with no bounds; the setters accept any value, negatives
     * included.
     */
    private int want_joins_count;
    private int interesteds_count;
    private int comments_count;
    /**
     * Maps the JSON key is_want_join onto this field, because Gson would otherwise match the key
     * isWantJoin; is_interested is mapped the same way below.
     */
    @SerializedName("is_want_join")
    private boolean isWantJoin;
    @SerializedName("is_interested")
    private boolean isInterested;
    private String delete_at;

    public ActivitiesBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public long getExpense() {
        return expense;
    }

    public void setExpense(long expense) {
        this.expense = expense;
    }

    public ImageBean getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageBean avatar) {
        this.avatar = avatar;
    }

    public UserInfoBean getCreator() {
        return creator;
    }

    public void setCreator(UserInfoBean creator) {
        this.creator = creator;
    }

    public ActivitiesCategoryBean getCategory() {
        return category;
    }

    public void setCategory(ActivitiesCategoryBean category) {
        this.category = category;
    }

    public int getWant_joins_count() {
        return want_joins_count;
    }

    public void setWant_joins_count(int want_joins_count) {
        this.want_joins_count = want_joins_count;
    }

    public int getInteresteds_count() {
        return interesteds_count;
    }

    public void setInteresteds_count(int interesteds_count) {
        this.interesteds_count = interesteds_count;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public boolean isWantJoin() {
        return isWantJoin;
    }

    public void setWantJoin(boolean isWantJoin) {
        this.isWantJoin = isWantJoin;
    }

    public boolean isInterested() {
        return isInterested;
    }

    public void setInterested(boolean isInterested) {
        this.isInterested = isInterested;
    }

    public String getDelete_at() {
        return delete_at;
    }

    public void setDelete_at(String delete_at) {
        this.delete_at = delete_at;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no written value is a file descriptor, so no CONTENTS_FILE_DESCRIPTOR
        // flag is needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseListBean's data goes first, and the constructor reads it back first with super(in).
        super.writeToParcel(dest, flags);
        // Each write has a matching read at the same position in the Parcel constructor. Adding,
        // dropping or moving a field on one side only shifts every later read and yields wrong
        // values or an exception.
        dest.writeLong(id);
        dest.writeLong(user_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(date);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeLong(expense);
        // writeValue stores a type tag before the object, so a null avatar, creator or category
        // survives the round trip.
        dest.writeValue(avatar);
        dest.writeValue(creator);
        dest.writeValue(category);
        dest.writeInt(want_joins_count);
        dest.writeInt(interesteds_count);
        dest.writeInt(comments_count);
        // A boolean travels as one byte, 1 or 0, and the constructor reads any non-zero byte as
        // true.
        dest.writeByte((byte) (isWantJoin ? 1 : 0));
        dest.writeByte((byte) (isInterested ? 1 : 0));
        dest.writeString(delete_at);
    }

    @SuppressWarnings("unchecked")
    protected ActivitiesBean(Parcel in) {
        super(in);
        id = in.readLong();
        user_id = in.readLong();
        title = in.readString();
        content = in.readString();
        date = in.readString();
        area = in.readString();
        address = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        expense = in.readLong();
        // The class loader lets readValue resolve the class recorded for the nested object. The
        // cast assumes writeToParcel put an ImageBean or null at this position.
        avatar = (ImageBean) in.readValue(ActivitiesBean.class.getClassLoader());
        creator = (UserInfoBean) in.readValue(ActivitiesBean.class.getClassLoader());
        category = (ActivitiesCategoryBean) in.readValue(ActivitiesBean.class.getClassLoader());
        want_joins_count = in.readInt();
        interesteds_count = in.readInt();
        comments_count = in.readInt();
        isWantJoin = in.readByte() != 0;
        isInterested = in.readByte() != 0;
        delete_at = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild this type from a Parcel, and
     * createFromParcel delegates to the protected constructor.
     */
    public static final Creator<ActivitiesBean> CREATOR = new Creator<ActivitiesBean>() {
        @Override
        public ActivitiesBean createFromParcel(Parcel source) {
            return new ActivitiesBean(source);
        }

        @Override
        public ActivitiesBean[] newArray(int size) {
            return new ActivitiesBean[size];
        }
    };
}
