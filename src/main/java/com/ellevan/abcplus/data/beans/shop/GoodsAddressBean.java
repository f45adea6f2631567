/*
 * Holds a delivery address with contact, region parts, detail, postcode and a default flag, and
 * carries it through a Parcel after the BaseListBean part. The map point sits in a separate
 * transient field and is not part of the Parcel, so only the text fields, the id and the flag
 * survive being passed between components.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;
import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A delivery address.
 */
public class GoodsAddressBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * An int written with writeInt, so the id has no null state and an absent id reads as 0.
     */
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String county;
    private String detail;
    private String postcode;
    private boolean is_default;

    public GoodsAddressBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * Returns the same field as isIs_default below; the two getters differ only in name.
     */
    public boolean getIs_default() {
        return is_default;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    /** The picked point on the map; not sent. */
    private transient LatLonPoint latLonPoint;

    /**
     * After a Parcel round trip this returns null, because writeToParcel does not write the point;
     * the transient modifier also leaves it out of Java serialization.
     */
    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(detail);
        dest.writeString(postcode);
        // A boolean is written as one byte, 1 for true and 0 for false, and the constructor turns
        // any non-zero byte back into true; a default address writes 1 and reads back true.
        dest.writeByte((byte) (is_default ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected GoodsAddressBean(Parcel in) {
        super(in);
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        province = in.readString();
        city = in.readString();
        county = in.readString();
        detail = in.readString();
        postcode = in.readString();
        is_default = in.readByte() != 0;
    }

    public static final Creator<GoodsAddressBean> CREATOR = new Creator<GoodsAddressBean>() {
        @Override
        public GoodsAddressBean createFromParcel(Parcel source) {
            return new GoodsAddressBean(source);
        }

        @Override
        public GoodsAddressBean[] newArray(int size) {
            return new GoodsAddressBean[size];
        }
    };
}
