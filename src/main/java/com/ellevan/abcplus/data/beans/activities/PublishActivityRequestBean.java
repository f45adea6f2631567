/*
 * Gathers the fields of an activity to publish or edit, plus an optional local cover value, and
 * passes them between Android components as a Parcel. The numeric fields are boxed, so an unset
 * value stays null rather than becoming 0, and the parcel code carries those nulls with writeValue
 * and readValue. writeToParcel and the Parcel constructor must use the same field order, ending
 * with localAvatar.
 */
package com.ellevan.abcplus.data.beans.activities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An activity to publish or to change.
 */
public class PublishActivityRequestBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String avatar;
    private String date;
    private String area;
    private String address;
    private Integer category_id;
    /**
     * Double here, while ActivitiesBean holds coordinates as strings; this class does no
     * conversion between the two forms.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Boxed, so null stays distinct from an expense of 0.
     */
    private Long expense;

    public PublishActivityRequestBean() {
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getExpense() {
        return expense;
    }

    public void setExpense(Long expense) {
        this.expense = expense;
    }

    /** The cover picked on this phone, not yet uploaded; not sent. */
    private transient String localAvatar;

    public String getLocalAvatar() {
        return localAvatar;
    }

    public void setLocalAvatar(String localAvatar) {
        this.localAvatar = localAvatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(avatar);
        dest.writeString(date);
        dest.writeString(area);
        dest.writeString(address);
        // The boxed fields use writeValue because they may be null. Each read casts back to the
        // same boxed type, so changing a field's type means changing both sides.
        dest.writeValue(category_id);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(expense);
        // localAvatar is transient, which keeps it out of Java serialization and Gson's default
        // output, but it is still written here, so it survives a Parcel round trip.
        dest.writeString(localAvatar);
    }

    @SuppressWarnings("unchecked")
    protected PublishActivityRequestBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        avatar = in.readString();
        date = in.readString();
        area = in.readString();
        address = in.readString();
        category_id = (Integer) in.readValue(PublishActivityRequestBean.class.getClassLoader());
        latitude = (Double) in.readValue(PublishActivityRequestBean.class.getClassLoader());
        longitude = (Double) in.readValue(PublishActivityRequestBean.class.getClassLoader());
        expense = (Long) in.readValue(PublishActivityRequestBean.class.getClassLoader());
        localAvatar = in.readString();
    }

    /**
     * Android rebuilds the request through this CREATOR and the protected constructor.
     */
    public static final Creator<PublishActivityRequestBean> CREATOR = new Creator<PublishActivityRequestBean>() {
        @Override
        public PublishActivityRequestBean createFromParcel(Parcel source) {
            return new PublishActivityRequestBean(source);
        }

        @Override
        public PublishActivityRequestBean[] newArray(int size) {
            return new PublishActivityRequestBean[size];
        }
    };
}
