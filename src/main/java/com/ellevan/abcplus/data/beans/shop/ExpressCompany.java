/*
 * Holds a delivery company's id and name and carries them through a Parcel after the BaseListBean
 * part, id first and then name.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A delivery company.
 */
public class ExpressCompany extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so a company without an id reads as 0, and writeLong/readLong carry it without a
     * null tag.
     */
    private long id;
    private String name;

    public ExpressCompany() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the protected constructor, which reads the base part, then a long,
     * then a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
    }

    @SuppressWarnings("unchecked")
    protected ExpressCompany(Parcel in) {
        super(in);
        id = in.readLong();
        name = in.readString();
    }

    public static final Creator<ExpressCompany> CREATOR = new Creator<ExpressCompany>() {
        @Override
        public ExpressCompany createFromParcel(Parcel source) {
            return new ExpressCompany(source);
        }

        @Override
        public ExpressCompany[] newArray(int size) {
            return new ExpressCompany[size];
        }
    };
}
