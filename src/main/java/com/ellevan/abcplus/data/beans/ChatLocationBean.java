/*
 * A place picked on a map: province, city, address text, a coordinate point, and a title and
 * snippet. The object can be passed as a Parcelable or through Java serialization. writeToParcel
 * and the Parcel constructor handle the six fields in the same order: three strings, the point,
 * then two strings. Reordering one side without the other shifts every later field.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

/**
 * A place picked on the map.
 */
public class ChatLocationBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String province;
    private String city;
    private String adress;
    /**
     * Written with writeValue, so this works only if Parcel supports the point's type.
     */
    private LatLonPoint latLonPoint;
    /**
     * The place's name and its street address, as a place search gives them.
     */
    private String title;
    /**
     * Free text shown under the title; it is stored and parcelled exactly as given.
     */
    private String snippet;

    public ChatLocationBean() {
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it, so empty address parts
        // survive the round trip.
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(adress);
        // writeValue writes a type marker ahead of the point, so a null point is also restored as
        // null.
        dest.writeValue(latLonPoint);
        dest.writeString(title);
        dest.writeString(snippet);
    }

    @SuppressWarnings("unchecked")
    protected ChatLocationBean(Parcel in) {
        province = in.readString();
        city = in.readString();
        adress = in.readString();
        // This class's loader is passed so Parcel can find the point class when it reads the value
        // back.
        latLonPoint = (LatLonPoint) in.readValue(ChatLocationBean.class.getClassLoader());
        title = in.readString();
        snippet = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<ChatLocationBean> CREATOR = new Creator<ChatLocationBean>() {
        @Override
        public ChatLocationBean createFromParcel(Parcel source) {
            return new ChatLocationBean(source);
        }

        @Override
        public ChatLocationBean[] newArray(int size) {
            return new ChatLocationBean[size];
        }
    };
}
